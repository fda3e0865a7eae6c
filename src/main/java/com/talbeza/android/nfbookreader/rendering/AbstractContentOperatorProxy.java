package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.CancellableThread;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SuspendableHandler;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.util.epub.PageProgressionDirection;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The UI-thread side shared by {@link ContentOperatorProxy} (novels) and
 * {@link ComicContentOperatorProxy} (comics): runs a {@link ContentOperator} on its own thread,
 * keeps the book settings, and drives the seek states (obtaining a reference of the current
 * page, paginating, resolving the reference to a page number).
 */
public abstract class AbstractContentOperatorProxy {
    /**
     * IDLE means there is no seek task. The other states name the request mCurrentSeekTask waits
     * for. PAGINATING with no task means waiting for a view size.
     */
    public enum SeekState {
        IDLE, OBTAINING_REFERENCE, PAGINATING, RESOLVING_REFERENCE
    }

    /** A setting given to the book, again to each new book. */
    interface BookSetting {
        void apply(Book book);
    }

    /**
     * Taken from the runtime class, so each subclass has its own name here; it is also given to
     * the background handler.
     */
    final String TAG = getClass().getSimpleName();
    Handler mForegroundHandler;
    ContentOperator mOperator;
    SuspendableHandler mBackgroundHandler;
    PageNoManager mPageNoManager;
    PageProgressionDirection mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
    SeekState mSeekState = SeekState.IDLE;
    /**
     * The one task whose result counts; a task that is replaced through startSeekTask() is
     * cancelled.
     */
    TaskBroker<?, ?> mCurrentSeekTask = null;
    /**
     * Where to go once pagination is done. It is stored while a seek is running, so a seek asked
     * for meanwhile is not lost.
     */
    Serializable mTargetReference = null;
    /**
     * Integer.MIN_VALUE means no current page; isValidPageNo() rejects it.
     */
    int mCurrentPageNo = Integer.MIN_VALUE;
    SearchManager.ResultReceiver mSearchResultReceiver = null;

    private Book mBook = null;
    private Size2D mViewSize = new Size2D(0, 0);
    /**
     * Keeps first-put order, so a new book gets the settings in the order they were first set.
     * Putting a key again replaces its value in place.
     */
    private final Map<String, BookSetting> mBookSettings = new LinkedHashMap<>();
    private CancellableThread mAnotherBackgroundThread = null;
    private PageView.AnalysisListener mAnalysisListener = null;
    private String mPreviewID = null;
    private int mSelectionHighlightColor = 0;
    private boolean mGutterIsDrawn = false;

    /**
     * Every command runs on the content thread against the content's own manager. The result
     * receiver is only kept on this side.
     */
    private final SearchManager mSearchManager = new SearchManager() {
        @Override
        public void startSearch(String searchString, int basePageNo, Set<Option> options) {
            runOnSearchManager(manager -> manager.startSearch(searchString, basePageNo, options));
        }

        @Override
        public void searchNext() {
            runOnSearchManager(SearchManager::searchNext);
        }

        @Override
        public void searchPrevious() {
            runOnSearchManager(SearchManager::searchPrevious);
        }

        @Override
        public void endSearch() {
            runOnSearchManager(SearchManager::endSearch);
        }

        @Override
        public void setResultReceiver(ResultReceiver receiver) {
            mSearchResultReceiver = receiver;
        }

        @Override
        public ResultReceiver getResultReceiver() {
            return mSearchResultReceiver;
        }
    };

    private interface SearchCommand {
        void run(SearchManager manager);
    }

    /** Called by the subclass constructors once the closure (foreground handler) exists. */
    void setUp(Handler foregroundHandler, ContentOperator operator) {
        mForegroundHandler = foregroundHandler;
        mOperator = operator;
        mBackgroundHandler = new SuspendableHandler(operator, TAG);
        mPageNoManager = operator.getPageNoManager();
    }

    /** Forgets all the rendered sheets (the content is paginated again, or changed). */
    abstract void clearSheets();

    abstract void onPaginationStarting();

    /**
     * The manager is fetched on the content thread each time. A command is dropped when the
     * content has no manager.
     */
    private void runOnSearchManager(final SearchCommand command) {
        mBackgroundHandler.post(() -> {
            SearchManager manager = mOperator.getContentSearchManager();
            if (manager != null) {
                command.run(manager);
            }
        });
    }

    /**
     * Stored first so that it reaches books opened later, then applied to the current one.
     */
    private void putBookSetting(String key, final BookSetting setting) {
        mBookSettings.put(key, setting);
        applyToBook(setting);
    }

    /**
     * Reads mOperator.mBook when the post runs on the content thread, not now. With no book open
     * then, nothing is applied.
     */
    void applyToBook(final BookSetting setting) {
        mBackgroundHandler.post(() -> {
            Book book = mOperator.mBook;
            if (book != null) {
                setting.apply(book);
            }
        });
    }

    // --- lifecycle

    public void onStart() {
        mBackgroundHandler.start();
        applyToBook(Book::onStart);
        // Re-renders the shown sheets, since stop() dropped them.
        invalidateAllSheets(true);
    }

    public void onResume() {
        mBackgroundHandler.sendEmptyMessage(ContentOperator.MSG_ON_RESUME);
    }

    public void onPause() {
        mBackgroundHandler.sendEmptyMessage(ContentOperator.MSG_ON_PAUSE);
    }

    public void onStop() {
        applyToBook(Book::onStop);
        stop();
    }

    /** Stops the content thread; the rendered sheets are dropped. */
    public void stop() {
        mBackgroundHandler.stop();
        clearSheets();
    }

    public void onDestory() {
        // the thread runs once more to close the content
        mBackgroundHandler.start();
        mBackgroundHandler.sendEmptyMessage(ContentOperator.MSG_ON_DESTROY);
        // After this the proxy holds no book, so repaginate() and seekByReference() return at
        // once.
        stop();
        mBook = null;
    }

    // --- content and seek states

    public Book getBook() {
        return mBook;
    }

    /**
     * A null book closes the current one. Sheets, page and seek state are reset first so nothing
     * of the old book remains current.
     */
    public void openContent(Book book, Serializable reference) {
        clearSheets();
        mCurrentPageNo = Integer.MIN_VALUE;
        changeStateToIdle();
        mBook = book;
        // Sent for a null book as well; only the settings and pagination are skipped then.
        mBackgroundHandler.sendMessage(ContentOperator.MSG_OPEN_CONTENT, book);
        if (book == null) {
            return;
        }
        // Every stored setting is replayed onto the new book, in first-set order.
        for (BookSetting setting : mBookSettings.values()) {
            applyToBook(setting);
        }
        changeStateToPaginating(reference);
    }

    /** Paginates the book again, coming back to the current page. */
    public void repaginate() {
        if (mBook == null) {
            return;
        }
        clearSheets();
        // A reference can be taken only when idle at a valid page. Otherwise pagination goes to
        // the stored target, which may be null.
        if (mSeekState == SeekState.IDLE && isValidPageNo(mCurrentPageNo)) {
            // Turns the current page into an Index; NOTIFY_REFERENCE_OBTAINED is sent when it is
            // done.
            TaskBroker<Integer, Index> task = new TaskBroker<>(mCurrentPageNo);
            startSeekTask(SeekState.OBTAINING_REFERENCE, task, ContentOperator.NOTIFY_REFERENCE_OBTAINED,
                    ContentOperator.MSG_REQUEST_REFERENCE);
        } else {
            changeStateToPaginating(mTargetReference);
        }
    }

    /**
     * Sheets are cleared and the subclass is told before the size check, so pagination shows as
     * started even while it waits for a size.
     */
    void changeStateToPaginating(Serializable reference) {
        mTargetReference = reference;
        clearSheets();
        onPaginationStarting();
        // A side of 0 or less means no size yet. The state stays PAGINATING with no task, and the
        // reference is kept in mTargetReference until setViewSize() calls repaginate().
        if (mViewSize.getWidth() <= 0 || mViewSize.getHeight() <= 0) {
            // waits for the view size, see setViewSize()
            cancelSeekTask();
            mSeekState = SeekState.PAGINATING;
            return;
        }
        final TaskBroker<Serializable, PageProgressionDirection> task = new TaskBroker<>(reference);
        // Runs on the main looper. The listener is told only when this task is still current and
        // not cancelled, so a replaced pagination reports nothing.
        task.addListener(() -> {
            if (mAnalysisListener != null && task == mCurrentSeekTask && !task.isCancelled()) {
                mAnalysisListener.onAnalysisFinished();
            }
        }, new LooperExecutor(Looper.getMainLooper()));
        startSeekTask(SeekState.PAGINATING, task, ContentOperator.NOTIFY_BOOK_PAGINATED, ContentOperator.MSG_PAGINATE);
    }

    void changeStateToResolvingReference(Serializable reference) {
        TaskBroker<Serializable, Integer> task = new TaskBroker<>(reference);
        startSeekTask(SeekState.RESOLVING_REFERENCE, task, ContentOperator.NOTIFY_REFERENCE_RESOLVED,
                ContentOperator.MSG_REQUEST_PAGE_NO);
    }

    /**
     * Drops the task without cancelling it.
     */
    void changeStateToIdle() {
        mSeekState = SeekState.IDLE;
        mCurrentSeekTask = null;
        mTargetReference = null;
    }

    /**
     * Cleared before cancel(false), so anything the cancel sets off already sees no current task.
     * false does not interrupt a task that is running.
     */
    private void cancelSeekTask() {
        if (mCurrentSeekTask != null) {
            TaskBroker<?, ?> task = mCurrentSeekTask;
            mCurrentSeekTask = null;
            task.cancel(false);
        }
    }

    /**
     * Cancels the previous task first, so at most one seek task is current. The done message
     * carries the task as obj.
     */
    private void startSeekTask(SeekState state, TaskBroker<?, ?> task, int doneMessage, int request) {
        cancelSeekTask();
        mSeekState = state;
        mCurrentSeekTask = task;
        task.addDoneMessage(mForegroundHandler.obtainMessage(doneMessage, task));
        mBackgroundHandler.sendMessage(request, task);
    }

    public void seekByReference(Serializable reference) {
        if (mBook == null) {
            return;
        }
        // Resolving needs known page numbers. Before the first pagination, or while a seek runs,
        // the reference is only stored for later.
        if (mSeekState == SeekState.IDLE && mPageNoManager.getMinPageNo() != Integer.MIN_VALUE) {
            changeStateToResolvingReference(reference);
        } else {
            mTargetReference = reference;
        }
    }

    public boolean isPaginating() {
        return mSeekState != SeekState.IDLE;
    }

    /**
     * Integer.MIN_VALUE means unknown for the page and for the range. With range 1..10, both 0 and
     * 11 are invalid.
     */
    public boolean isValidPageNo(int pageNo) {
        int minPageNo = mPageNoManager.getMinPageNo();
        return pageNo != Integer.MIN_VALUE && minPageNo != Integer.MIN_VALUE
                && minPageNo <= pageNo && pageNo <= mPageNoManager.getMaxPageNo();
    }

    public int getCurrentPageNo() {
        return mCurrentPageNo;
    }

    /** Tells the content which page is current (it loads that sheet first). */
    void notifyCurrentPageChanged() {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_CURRENT_PAGE_CHANGED, mCurrentPageNo, 0);
    }

    public PageNoManager getPageNoManager() {
        return mPageNoManager;
    }

    public PageProgressionDirection getPageProgressionDirection() {
        return mPageProgressionDirection;
    }

    public SearchManager getSearchManager() {
        return mSearchManager;
    }

    public void setViewSize(Size2D viewSize) {
        // An equal size does nothing, so repeated layouts do not repaginate.
        if (viewSize.equals(mViewSize)) {
            return;
        }
        mViewSize = viewSize;
        // Queued on the same handler before repaginate() sends its request.
        mBackgroundHandler.sendMessage(ContentOperator.MSG_SET_VIEW_SIZE, viewSize);
        repaginate();
    }

    public Size2D getViewSize() {
        return mViewSize;
    }

    public CancellableThread getAnotherBackgroundThread() {
        return mAnotherBackgroundThread;
    }

    public void setAnotherBackgroundThread(CancellableThread thread) {
        mAnotherBackgroundThread = thread;
    }

    public PageView.AnalysisListener getAnalysisListener() {
        return mAnalysisListener;
    }

    public void setAnalysisListener(PageView.AnalysisListener listener) {
        mAnalysisListener = listener;
    }

    // --- book settings

    public String getPreviewID() {
        return mPreviewID;
    }

    public void setPreviewID(final String previewID) {
        mPreviewID = previewID;
        // Each key holds only its last value.
        putBookSetting("previewID", book -> book.setContentsPreviewID(previewID));
    }

    public int getSelectionHighlightColor() {
        return mSelectionHighlightColor;
    }

    public void setSelectionHighlightColor(final int color) {
        mSelectionHighlightColor = color;
        putBookSetting("selectionHighlightColor", book -> book.setSelectionHighlightColor(color));
    }

    public boolean gutterIsDrawn() {
        return mGutterIsDrawn;
    }

    public void setGutterIsDrawn(boolean gutterIsDrawn) {
        mGutterIsDrawn = gutterIsDrawn;
        // Sent as arg1: 1 when the gutter is drawn, 0 when not.
        mBackgroundHandler.sendMessage(ContentOperator.MSG_SET_GUTTER, gutterIsDrawn ? 1 : 0, 0);
        invalidateAllSheets(true);
    }

    public void setLoadingImage(final Drawable loadingImage) {
        putBookSetting("loadingImage", book -> book.setLoadingImage(loadingImage));
    }

    public void setLoadingImageBackgroundColor(final int color) {
        putBookSetting("loadingImageBackgroundColor", book -> book.setLoadingImageBackgroundColor(color));
    }

    public void setUserEventListenerEnabled(final boolean enabled) {
        putBookSetting("userEventListenerEnabled", book -> book.setUserEventListenerEnabled(enabled));
    }

    public void setVideoSettingListener(final VideoSettingCallback callback) {
        putBookSetting("videoSetting", book -> book.setVideoSettingListener(callback));
    }

    public void setAdvertisementManager(final AdvertisementManager advertisementManager) {
        putBookSetting("advertisementManager", book -> book.setAdvertisementManager(advertisementManager));
    }

    void putScrollDirectionSetting(final PageView.ScrollDirection direction) {
        putBookSetting("scrollDirection", book -> book.setScrollDirection(direction));
    }

    void putAnimationTypeSetting(final PageView.AnimationType type) {
        putBookSetting("animationType", book -> book.setAnimationType(type));
    }

    void putInterPageSpaceSetting(final int interPageSpace) {
        putBookSetting("interPageSpace", book -> book.setInterPageSpace(interPageSpace));
    }

    /**
     * Not stored, so highlights go to the current book only and are not replayed onto a new one.
     */
    public void addExtraHighlight(final ExtraHighlight highlight) {
        applyToBook(book -> book.addExtraHighlight(highlight));
    }

    public void clearExtraHighlights() {
        applyToBook(Book::clearExtraHighlights);
    }

    public void removeHighlight(final String highlightId) {
        applyToBook(book -> book.removeHighlight(highlightId));
    }

    public void postContentMessage(final ContentMessage message) {
        applyToBook(book -> book.postContentMessage(message));
    }

    // --- sheets

    /** Drops the rendered sheets; renders again those shown when rerender. */
    public abstract void invalidateAllSheets(boolean rerender);

    abstract void invalidateSheetWithPageNo(int firstPageNo, int lastPageNo, boolean rerender);

    // --- questions about the content, answered on the content thread

    public void requestLinkHighlightPath(TaskBroker<PointF, Path> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_LINK_PATH, broker);
    }

    public void requestAllLinkHighlightPath(TaskBroker<?, ?> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_ALL_LINK_PATH, broker);
    }

    public void requestLinkTarget(TaskBroker<PointF, LinkTarget> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_LINK_TARGET, broker);
    }

    public void requestImageURI(TaskBroker<PointF, LinkTarget> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_IMAGE_URI, broker);
    }

    public void requestClassAttrOfSpan(TaskBroker<PointF, String> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_CLASS_ATTR, broker);
    }

    public void requestAozoraTextPositionInfo(TaskBroker<PointF, int[]> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_AOZORA_INFO, broker);
    }

    public void requestTextAroundPoint(TaskBroker<PointF, TextAndIndex> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_TEXT_AROUND_POINT, broker);
    }

    public void requestCaptionedPermanentReference(TaskBroker<PointF, Index> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_CAPTIONED_REFERENCE, broker);
    }

    /**
     * The broker itself is the returned future; its parameter is null.
     */
    public ListenableFuture<List<Index>> requestCaptionedPermanentReferenceList() {
        TaskBroker<Void, List<Index>> broker = new TaskBroker<>(null);
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_CAPTIONED_REFERENCE_LIST, broker);
        return broker;
    }

    public void requestIndexList(TaskBroker<?, List<Index>> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_INDEX_LIST, broker);
    }

    public void requestPageNo(TaskBroker<Serializable, Integer> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_PAGE_NO, broker);
    }

    public void requestPageThumbnail(TaskBroker<Integer, Bitmap> broker, Size2D size) {
        // The thumbnail size goes in arg1 and arg2, the broker in obj.
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_PAGE_THUMBNAIL, size.getWidth(), size.getHeight(), broker);
    }

    public void requestText(TaskBroker<Integer, String> broker) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_REQUEST_TEXT, broker);
    }

    // --- selection and touches, on the content of the current sheet

    public void startSelection(PointF point) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_START_SELECTION, point);
    }

    public void handleSelectionTouchEvent(SelectionMotionEvent event) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_SELECTION_TOUCH, event);
    }

    public void endSelection() {
        mBackgroundHandler.sendEmptyMessage(ContentOperator.MSG_END_SELECTION);
    }

    public void handleRelocatedMotionEvent(RelocatedMotionEvent event) {
        mBackgroundHandler.sendMessage(ContentOperator.MSG_RELOCATED_EVENT, event);
    }

    public void addHighlightFromCurrentSelection(String memo, int color) {
        // Memo and color are packed as a two-element array, memo first.
        mBackgroundHandler.sendMessage(ContentOperator.MSG_ADD_HIGHLIGHT, new Object[] {memo, color});
    }

    /** The page numbers of a sheet, in order. */
    static int[] pageNosOf(int minPageNo, int maxPageNo) {
        if (minPageNo == Integer.MIN_VALUE) {
            return new int[0];
        }
        int[] pageNos = new int[maxPageNo - minPageNo + 1];
        for (int i = 0; i < pageNos.length; i++) {
            pageNos[i] = minPageNo + i;
        }
        return pageNos;
    }
}
