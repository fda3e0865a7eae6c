package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkHighlightArea;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.SelectionHandleParameters;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.util.epub.PageProgressionDirection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on the book on the content thread (a {@link com.talbeza.android.nfbookreader.SuspendableHandler}
 * runs it): opens and paginates the book, renders sheets and answers the view's questions about
 * the content. Results go back to the foreground handler as messages (the proxy's closure).
 * <p>
 * Points from the view are in pixels of the current sheet at zoom 1; the sheets are laid out in
 * those pixels divided by the density.
 */
public class ContentOperator implements Handler.Callback {
    static final int MSG_OPEN_CONTENT = 1;
    static final int MSG_PAGINATE = 2;
    static final int MSG_SET_VIEW_SIZE = 3;
    static final int MSG_SET_DENSITY = 4;
    static final int MSG_RENDER_SHEET = 5;
    public static final int MSG_CURRENT_PAGE_CHANGED = 6;
    public static final int MSG_REQUEST_LINK_PATH = 7;
    public static final int MSG_REQUEST_ALL_LINK_PATH = 8;
    public static final int MSG_REQUEST_LINK_TARGET = 9;
    static final int MSG_REQUEST_IMAGE_URI = 10;
    static final int MSG_REQUEST_CLASS_ATTR = 11;
    static final int MSG_REQUEST_AOZORA_INFO = 12;
    static final int MSG_REQUEST_TEXT_AROUND_POINT = 13;
    static final int MSG_REQUEST_CAPTIONED_REFERENCE = 14;
    static final int MSG_REQUEST_CAPTIONED_REFERENCE_LIST = 15;
    static final int MSG_REQUEST_INDEX_LIST = 16;
    static final int MSG_REQUEST_PAGE_NO = 17;
    static final int MSG_REQUEST_REFERENCE = 18;
    public static final int MSG_REQUEST_PAGE_THUMBNAIL = 19;
    static final int MSG_REQUEST_TEXT = 20;
    static final int MSG_START_SELECTION = 21;
    static final int MSG_SELECTION_TOUCH = 22;
    static final int MSG_END_SELECTION = 23;
    static final int MSG_RELOCATED_EVENT = 24;
    static final int MSG_ADD_HIGHLIGHT = 25;
    static final int MSG_SET_GUTTER = 26;
    public static final int MSG_ON_PAUSE = 27;
    public static final int MSG_ON_RESUME = 28;
    public static final int MSG_ON_DESTROY = 29;
    static final int MSG_RENDER_SCALED_SHEET = 30;

    // messages to the foreground handler (see the proxies' closures)
    static final int NOTIFY_OUT_OF_MEMORY_ERROR = 2;
    static final int NOTIFY_NEW_RENDERED_SHEET = 3;
    static final int NOTIFY_BOOK_LOAD_ERROR = 4;
    static final int NOTIFY_BOOK_SIZE_ERROR = 5;
    static final int NOTIFY_PAGINATION_ERROR = 6;
    static final int NOTIFY_BOOK_PAGINATED = 7;
    static final int NOTIFY_CONTENT_ADDED = 8;
    static final int NOTIFY_CONTENT_CHANGED = 9;
    static final int NOTIFY_REFERENCE_OBTAINED = 10;
    static final int NOTIFY_REFERENCE_RESOLVED = 11;
    static final int NOTIFY_SEARCH_FINISHED = 12;
    static final int NOTIFY_END_SELECTION = 13;
    static final int NOTIFY_SELECTION_CHANGED = 14;
    static final int NOTIFY_HIGHLIGHT_TAPPED = 15;
    static final int NOTIFY_HIGHLIGHT_ADDED = 16;
    static final int NOTIFY_HIGHLIGHT_REMOVED = 17;
    static final int NOTIFY_SHOW_CUSTOM_VIEW = 18;
    static final int NOTIFY_HIDE_CUSTOM_VIEW = 19;
    static final int NOTIFY_CONTENT_MESSAGE = 23;
    static final int NOTIFY_MEDIA_PLAY = 24;
    static final int NOTIFY_MEDIA_PAUSE = 25;
    static final int NOTIFY_MEDIA_SET_CURRENT_TIME = 26;

    /** What the proxy asks to render: the whole sheet at zoom 1, or a viewport of it zoomed. */
    static final class RenderRequest {
        final float scale;
        final RectF viewport;

        RenderRequest(float scale, RectF viewport) {
            this.scale = scale;
            this.viewport = viewport;
        }
    }

    private final Handler mForeground;
    protected PageNoManager.MirroringPageNoManager mPageNoManager = new PageNoManager.MirroringPageNoManager();
    protected Book mBook = null;
    protected PaginatedContent mContent = null;
    protected int mCurrentPageNo = Integer.MIN_VALUE;
    protected Size2D mViewSize = null;
    protected float mDensity = 1.0f;
    protected boolean mDrawGutter = false;
    protected PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;
    protected PageView.AnimationType mAnimationType = PageView.AnimationType.CURL;
    @SuppressWarnings("deprecation")
    protected final BitmapCache mBitmapCache = new BitmapCache();

    public ContentOperator(Handler foregroundHandler) {
        mForeground = foregroundHandler;
    }

    public PageNoManager getPageNoManager() {
        return mPageNoManager;
    }

    private void notifyForeground(int what, int arg1, int arg2, Object obj) {
        if (mForeground != null) {
            mForeground.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
    }

    /**
     * Runs on the content thread. It returns false only for an unknown what, leaving that message
     * to the handler itself.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_OPEN_CONTENT:
            openContent((Book) msg.obj);
            return true;
        case MSG_PAGINATE:
            paginate((TaskBroker<Serializable, PageProgressionDirection>) msg.obj);
            return true;
        // The size is in pixels; it takes effect at the next pagination, which divides it by
        // density.
        case MSG_SET_VIEW_SIZE:
            mViewSize = (Size2D) msg.obj;
            return true;
        case MSG_SET_DENSITY:
            mDensity = (Float) msg.obj;
            return true;
        case MSG_SET_GUTTER:
            mDrawGutter = msg.arg1 != 0;
            return true;
        case MSG_RENDER_SHEET:
        case MSG_RENDER_SCALED_SHEET: {
            RenderRequest request = (RenderRequest) msg.obj;
            // arg2 carries the page number. arg1 is passed back unchanged with the result, which
            // may be null.
            RenderedSheet sheet = renderSheet(msg.arg2, request.scale, request.viewport, false);
            notifyForeground(NOTIFY_NEW_RENDERED_SHEET, msg.arg1, 0, sheet);
            return true;
        }
        case MSG_CURRENT_PAGE_CHANGED:
            // The page is remembered even without content; the current sheet is looked up from it
            // later.
            mCurrentPageNo = msg.arg1;
            if (mContent != null) {
                Sheet sheet = mContent.getSheetForPageNo(mCurrentPageNo);
                if (sheet != null) {
                    sheet.setCurrent();
                }
            }
            return true;
        case MSG_REQUEST_LINK_PATH: {
            TaskBroker<PointF, Path> broker = (TaskBroker<PointF, Path>) msg.obj;
            Sheet sheet = getCurrentSheet();
            // The point goes to layout units and the path comes back to pixels. At density 2, a
            // tap at (100, 40) becomes (50, 20), and the path's coordinates are doubled.
            Path path = sheet == null ? null : sheet.getLinkHighlightPath(toLayout(broker.getParameter()));
            if (path != null) {
                Matrix matrix = new Matrix();
                matrix.setScale(mDensity, mDensity);
                path.transform(matrix);
            }
            broker.setResult(path);
            return true;
        }
        case MSG_REQUEST_ALL_LINK_PATH:
            ((TaskBroker<Void, LinkHighlightArea[]>) msg.obj).setResult(getAllLinkHighlightAreas());
            return true;
        case MSG_REQUEST_LINK_TARGET: {
            TaskBroker broker = (TaskBroker) msg.obj;
            Sheet sheet = getCurrentSheet();
            broker.setResult(sheet == null ? null : sheet.getLinkTarget(toLayout((PointF) broker.getParameter())));
            return true;
        }
        case MSG_REQUEST_IMAGE_URI:
        case MSG_REQUEST_CLASS_ATTR:
        case MSG_REQUEST_AOZORA_INFO:
        case MSG_REQUEST_TEXT_AROUND_POINT:
        case MSG_REQUEST_CAPTIONED_REFERENCE: {
            TaskBroker broker = (TaskBroker) msg.obj;
            broker.setResult(queryCurrentSheet(msg.what, toLayout((PointF) broker.getParameter())));
            return true;
        }
        case MSG_REQUEST_CAPTIONED_REFERENCE_LIST:
            ((TaskBroker) msg.obj).setResult(getCaptionedReferenceList());
            return true;
        case MSG_REQUEST_INDEX_LIST: {
            TaskBroker broker = (TaskBroker) msg.obj;
            broker.setResult(mContent == null ? new ArrayList<Index>() : mContent.getIndexList(broker));
            return true;
        }
        case MSG_REQUEST_PAGE_NO: {
            TaskBroker<Serializable, Integer> broker = (TaskBroker<Serializable, Integer>) msg.obj;
            // MIN_VALUE is the same "no page" value used for mCurrentPageNo.
            broker.setResult(mContent == null ? Integer.MIN_VALUE : mContent.getPageNoForReference(broker.getParameter()));
            return true;
        }
        case MSG_REQUEST_REFERENCE: {
            TaskBroker<Integer, Index> broker = (TaskBroker<Integer, Index>) msg.obj;
            broker.setResult(getReference(broker.getParameter()));
            return true;
        }
        case MSG_REQUEST_PAGE_THUMBNAIL: {
            TaskBroker<Integer, Bitmap> broker = (TaskBroker<Integer, Bitmap>) msg.obj;
            // The parameter is the page number, and arg1 and arg2 give the thumbnail size. The
            // state is unlocked in finally.
            Sheet.State state = lockState(broker.getParameter());
            try {
                broker.setResult(state == null ? null
                        : state.createPageThumbnail(broker.getParameter(), new Size2D(msg.arg1, msg.arg2)));
            } finally {
                unlock(state);
            }
            return true;
        }
        case MSG_REQUEST_TEXT: {
            TaskBroker<Integer, String> broker = (TaskBroker<Integer, String>) msg.obj;
            Sheet.State state = lockState(broker.getParameter());
            try {
                broker.setResult(state == null ? null : state.getText(broker.getParameter()));
            } finally {
                unlock(state);
            }
            return true;
        }
        case MSG_START_SELECTION:
        case MSG_SELECTION_TOUCH:
        case MSG_END_SELECTION:
        case MSG_RELOCATED_EVENT:
        case MSG_ADD_HIGHLIGHT:
            handleSelectionMessage(msg);
            return true;
        case MSG_ON_PAUSE:
            if (mBook != null) {
                mBook.onPause();
            }
            return true;
        case MSG_ON_RESUME:
            if (mBook != null) {
                mBook.onResume();
            }
            return true;
        case MSG_ON_DESTROY:
            // The content is closed before the book is finished, since the content came from the
            // book's pagination.
            closeContent();
            if (mBook != null) {
                mBook.finish();
                mBook = null;
            }
            return true;
        default:
            return false;
        }
    }

    private void openContent(Book book) {
        // Any previous content is closed and the page number reset, so nothing of the old book
        // counts as current.
        closeContent();
        mBook = book;
        mCurrentPageNo = Integer.MIN_VALUE;
        if (book == null) {
            return;
        }
        book.setHighlightChangeListener(new HighlightChangeListener() {
            @Override
            public void onHighlightAdded(String highlight) {
                notifyForeground(NOTIFY_HIGHLIGHT_ADDED, 0, 0, highlight);
            }

            @Override
            public void onHighlightRemoved(String highlight) {
                notifyForeground(NOTIFY_HIGHLIGHT_REMOVED, 0, 0, highlight);
            }
        });
        book.setContentMessageListener(new ContentMessage.ContentMessageListener() {
            @Override
            public void onContentMessageCallback(ContentMessage message) {
                notifyForeground(NOTIFY_CONTENT_MESSAGE, 0, 0, message);
            }
        });
        book.setExternalMediaPlayerListener(new ExternalMediaPlayerListener() {
            @Override
            public void onMediaPlay(int id, Uri uri) {
                notifyForeground(NOTIFY_MEDIA_PLAY, id, 0, uri);
            }

            @Override
            public void onMediaPause(int id, Uri uri) {
                notifyForeground(NOTIFY_MEDIA_PAUSE, id, 0, uri);
            }

            @Override
            public void onMediaSetCurrentTime(int id, int seconds) {
                notifyForeground(NOTIFY_MEDIA_SET_CURRENT_TIME, id, seconds, null);
            }
        });
        // A failed load is only reported; the book stays set.
        if (!book.load()) {
            notifyForeground(NOTIFY_BOOK_LOAD_ERROR, 0, 0, null);
        }
    }

    private void closeContent() {
        if (mContent != null) {
            // The listener is detached before closing, so the closed content no longer reaches the
            // foreground through it.
            mContent.setContentListener(null);
            mContent.close();
            mContent = null;
        }
        // no page numbers without content
        mPageNoManager.mirror(new PageNoManager.MirroringPageNoManager());
    }

    /**
     * Paginates the book from the reference the broker carries; its result is the page
     * progression direction, or null when the book could not be paginated.
     */
    public void paginate(TaskBroker<Serializable, PageProgressionDirection> broker) {
        // Old content is closed first, so after any failure below there is no content and no page
        // numbers.
        closeContent();
        if (mBook == null || broker.isCancelled()) {
            broker.setResult(null);
            return;
        }
        // The sheet size is in layout units. A 1080x1920 view at density 2.5 gives a 432x768
        // sheet.
        if (mViewSize == null || !mBook.setSheetSize(mViewSize.getWidth() / mDensity, mViewSize.getHeight() / mDensity)) {
            notifyForeground(NOTIFY_BOOK_SIZE_ERROR, 0, 0, null);
            broker.setResult(null);
            return;
        }
        PaginatedContent content;
        try {
            content = mBook.paginate(broker);
        } catch (OutOfMemoryError e) {
            // The out-of-memory error is reported here, and again below as a pagination error
            // unless the broker was cancelled.
            notifyForeground(NOTIFY_OUT_OF_MEMORY_ERROR, 0, 0, e);
            content = null;
        }
        if (content == null) {
            // A cancelled pagination is not reported as an error, but the broker still gets a null
            // result.
            if (!broker.isCancelled()) {
                notifyForeground(NOTIFY_PAGINATION_ERROR, 0, 0, null);
            }
            broker.setResult(null);
            return;
        }
        // Content is published only after pagination succeeds, so the rest of this class sees
        // either null or paginated content.
        mContent = content;
        mPageNoManager.mirror(content.getPageNoManager());
        content.setContentListener(new PaginatedContent.ContentListener() {
            @Override
            public void newSheetAdded(PaginatedContent content, Sheet sheet) {
                // Sheets are added as pagination goes on, so the page numbers are mirrored again
                // each time one arrives.
                mPageNoManager.mirror(content.getPageNoManager());
                notifyForeground(NOTIFY_CONTENT_ADDED, sheet.getMinPageNo(), sheet.getMaxPageNo(), null);
            }

            @Override
            public void sheetContentChanged(PaginatedContent content, Sheet sheet) {
                notifyForeground(NOTIFY_CONTENT_CHANGED, sheet.getMinPageNo(), sheet.getMaxPageNo(), null);
            }

            @Override
            public void highlightTapped(PaginatedContent content, String highlight) {
                notifyForeground(NOTIFY_HIGHLIGHT_TAPPED, 0, 0, highlight);
            }

            @Override
            public void showCustomView(CustomViewListener.CustomViewContainer customViewContainer) {
                notifyForeground(NOTIFY_SHOW_CUSTOM_VIEW, 0, 0, customViewContainer);
            }

            @Override
            public void hideCustomView() {
                notifyForeground(NOTIFY_HIDE_CUSTOM_VIEW, 0, 0, null);
            }

            @Override
            public void pageCountFixed(PaginatedContent content) {
                mPageNoManager.mirror(content.getPageNoManager());
            }
        });
        SearchManager searchManager = content.getSearchManager();
        if (searchManager != null) {
            searchManager.setResultReceiver(new SearchManager.ResultReceiver() {
                @Override
                public void onSearchFinished(SearchManager.Result result, int pageNo) {
                    notifyForeground(NOTIFY_SEARCH_FINISHED, pageNo, 0, result);
                }
            });
        }
        // The result is set last, after every listener is installed.
        broker.setResult(content.getPageProgressionDirection());
    }

    /** The search manager of the content, to be used on this thread; null before pagination. */
    SearchManager getContentSearchManager() {
        return mContent == null ? null : mContent.getSearchManager();
    }

    /** Renders the sheet holding the page; null when it cannot be. */
    public RenderedSheet renderSheet(int pageNo, float scale, RectF viewport, boolean isPoorQuality) {
        // Null when there is no content or no sheet for the page.
        Sheet.State state = lockState(pageNo);
        if (state == null) {
            return null;
        }
        try {
            SheetImageBuilder builder = new SheetImageBuilder(state.getSheet(), state);
            builder.setScale(scale);
            builder.setViewport(viewport);
            builder.setBitmapCache(mBitmapCache);
            builder.setDrawGutter(mDrawGutter);
            builder.setImageQuality(isPoorQuality ? ImageQuality.POOR : ImageQuality.GOOD);
            return renderSheet(builder);
        } finally {
            // The state is unlocked in finally, even when building fails.
            state.unlock();
        }
    }

    protected RenderedSheet renderSheet(SheetImageBuilder builder) {
        // Density is set here, so every builder passed in uses the density of this thread.
        builder.setDensity(mDensity);
        try {
            return new RenderedSheet(builder.getState(), builder.build());
        } catch (OutOfMemoryError e) {
            Log.e("renderSheet(): " + e);
            // Only an out-of-memory error is caught; it is reported and gives no image. Other
            // errors propagate to the caller.
            notifyForeground(NOTIFY_OUT_OF_MEMORY_ERROR, 0, 0, e);
            return null;
        }
    }

    private Sheet getCurrentSheet() {
        // MIN_VALUE means no current page has been set since the book was opened.
        if (mContent == null || mCurrentPageNo == Integer.MIN_VALUE) {
            return null;
        }
        return mContent.getSheetForPageNo(mCurrentPageNo);
    }

    private Sheet.State lockState(int pageNo) {
        if (mContent == null) {
            return null;
        }
        Sheet sheet = mContent.getSheetForPageNo(pageNo);
        return sheet == null ? null : sheet.lockState();
    }

    private static void unlock(Sheet.State state) {
        if (state != null) {
            state.unlock();
        }
    }

    private PointF toLayout(PointF point) {
        // Layout units are pixels divided by density; at density 2, (30, 50) becomes (15, 25).
        return point == null ? null : new PointF(point.x / mDensity, point.y / mDensity);
    }

    private RectF toPixels(RectF rect) {
        if (rect == null) {
            return null;
        }
        RectF result = new RectF(rect);
        // Works on a copy, so the caller's rectangle stays in layout units.
        GraphicsUtils.scale(result, mDensity);
        return result;
    }

    private Object queryCurrentSheet(int what, PointF point) {
        Sheet.State state = lockState(mCurrentPageNo);
        if (state == null) {
            return null;
        }
        try {
            switch (what) {
            case MSG_REQUEST_IMAGE_URI:
                return state.getImageTarget(point);
            case MSG_REQUEST_CLASS_ATTR:
                return state.getClassAttrOfSpan(point);
            case MSG_REQUEST_AOZORA_INFO:
                return state.getAozoraTextPositionInfo(point);
            case MSG_REQUEST_TEXT_AROUND_POINT:
                return state.getTextAroundPoint(point);
            default:
                // The default branch answers MSG_REQUEST_CAPTIONED_REFERENCE; only the five query
                // messages reach this switch.
                return state.getCaptionedPageReference(point);
            }
        } finally {
            state.unlock();
        }
    }

    private LinkHighlightArea[] getAllLinkHighlightAreas() {
        Sheet.State state = lockState(mCurrentPageNo);
        if (state == null || mViewSize == null) {
            // unlock() accepts null, so this one call covers both early returns.
            unlock(state);
            return null;
        }
        try {
            Path[] paths = state.getAllLinkHighlightPaths();
            if (paths == null || paths.length == 0) {
                return null;
            }
            LinkHighlightArea[] areas = new LinkHighlightArea[paths.length];
            Matrix matrix = new Matrix();
            matrix.setScale(mDensity, mDensity);
            for (int i = 0; i < paths.length; i++) {
                // The path is copied, so the transform leaves the paths held by the state
                // unchanged.
                Path path = new Path(paths[i]);
                path.transform(matrix);
                // Area i stands for the i-th link path of the sheet. The view size is in pixels.
                areas[i] = new LinkHighlightArea(state.getSheet(), i, path, mViewSize.getWidth(), mViewSize.getHeight(), mDensity);
            }
            return areas;
        } finally {
            state.unlock();
        }
    }

    /** A reference to come back to the page after repagination. */
    private Index getReference(int pageNo) {
        Sheet.State state = lockState(pageNo);
        Index index = null;
        if (state != null) {
            try {
                index = state.getCaptionedPageReference(null);
            } finally {
                state.unlock();
            }
        }
        // Falls back to a bare reference to the page when the sheet gives no captioned one.
        return index != null ? index : new Index(pageNo, pageNo, null, 0);
    }

    private List<Index> getCaptionedReferenceList() {
        List<Index> list = new ArrayList<>();
        // The list is built only once the page count is fixed; before that it is empty.
        if (mContent == null || !mPageNoManager.pageCountIsFixed()) {
            return list;
        }
        for (int pageNo = mPageNoManager.getMinPageNo(); pageNo <= mPageNoManager.getMaxPageNo(); ) {
            Sheet sheet = mContent.getSheetForPageNo(pageNo);
            if (sheet == null) {
                // The walk stops at the first page that has no sheet.
                break;
            }
            Sheet.State state = sheet.lockState();
            if (state != null) {
                try {
                    Index index = state.getCaptionedPageReference(null);
                    if (index != null) {
                        list.add(index);
                    }
                } finally {
                    state.unlock();
                }
            }
            // Steps a whole sheet at a time, so each sheet is asked once. A sheet of pages 3..4 is
            // followed by page 5.
            pageNo = sheet.getMaxPageNo() + 1;
        }
        return list;
    }

    private void handleSelectionMessage(Message msg) {
        Sheet.State state = lockState(mCurrentPageNo);
        if (state == null) {
            // The event is recycled even when no sheet is current.
            recycleEvent(msg.obj);
            return;
        }
        try {
            switch (msg.what) {
            case MSG_START_SELECTION:
                state.startSelection(toLayout((PointF) msg.obj));
                break;
            case MSG_SELECTION_TOUCH: {
                SelectionMotionEvent event = (SelectionMotionEvent) msg.obj;
                SelectionListener.SelectionState selection = state.handleSelectionTouchEvent(new SelectionMotionEvent(
                        event.motionEvent, toLayout(event.sheetPosition), event.onStartHandle, event.onEndHandle));
                if (selection != null) {
                    // Handle positions go back to pixels for the view.
                    notifyForeground(NOTIFY_SELECTION_CHANGED, mCurrentPageNo, 0, new SelectionListener.SelectionState(
                            toPixels(selection.startHandleParams), toPixels(selection.endHandleParams), selection.text));
                }
                break;
            }
            case MSG_END_SELECTION:
                notifyForeground(NOTIFY_END_SELECTION, mCurrentPageNo, 0, state.endSelection());
                break;
            case MSG_RELOCATED_EVENT: {
                RelocatedMotionEvent event = (RelocatedMotionEvent) msg.obj;
                state.handleRelocatedMotionEvent(new RelocatedMotionEvent(event.motionEvent, toLayout(event.sheetPosition)));
                break;
            }
            default: {
                // The message carries the highlight string first, then an Integer.
                Object[] highlight = (Object[]) msg.obj;
                state.addHighlightFromCurrentSelection((String) highlight[0], (Integer) highlight[1]);
                break;
            }
            }
        } finally {
            state.unlock();
            // The event is recycled after the state is unlocked, also when handling throws.
            recycleEvent(msg.obj);
        }
    }

    private SelectionHandleParameters toPixels(SelectionHandleParameters parameters) {
        return parameters == null ? null : new SelectionHandleParameters(toPixels(parameters.getCharacterPosition()));
    }

    private static void recycleEvent(Object obj) {
        // Only a RelocatedMotionEvent's MotionEvent is recycled here; once recycled, it must not
        // be used again.
        if (obj instanceof RelocatedMotionEvent) {
            MotionEvent event = ((RelocatedMotionEvent) obj).motionEvent;
            if (event != null) {
                event.recycle();
            }
        }
    }
}
