/*
 * Serves a comic view from a message loop: each message becomes a sheet lookup, a link hit test, a
 * thumbnail request or a render, with results returned through a TaskBroker or posted to the
 * foreground handler. It shares the ComicRenderedSheets singleton with the drawing side: the
 * constructor registers this object as the renderer, scroll updates hand it the visible sheets
 * plus one sheet to prepare ahead, and pause, resume and destroy detach, re-register or tear it
 * down. Scroll updates fill mCurrentSheets and paginate clears it, and every link query reads it,
 * so link lookups answer null until a scroll update arrives after each pagination.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.LinkHighlightArea;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TaskBroker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Content operator dedicated to support comic contents.
 */
public class ComicContentOperator extends ContentOperator implements ComicRenderedSheets.ComicRenderer {

    /**
     * Comic message codes are offsets from this base and so occupy 55 to 60; they must stay
     * distinct from the inherited codes matched in the same switch, or handleMessage would not
     * compile.
     */
    private static final int MSG_HEAD = 55;

    public static final int MSG_GET_SHEET_PAGE_NO       = MSG_HEAD + 1;
    public static final int MSG_CURRENT_SCROLL_OFFSET   = MSG_HEAD + 0;
    public static final int MSG_SET_SCROLL_DIRECTION    = MSG_HEAD + 2;
    public static final int MSG_SET_ANIMATION_TYPE      = MSG_HEAD + 3;
    public static final int MSG_GET_SHEET_SCROLL_OFFSET = MSG_HEAD + 4;
    /** arg1: inter page space value. */
    public static final int MSG_SET_INTER_PAGE_SPACE    = MSG_HEAD + 5;

    private final String TAG = this.getClass().getSimpleName();

    private Handler mForegroundHandler;

    /** shared holder of the rendered sheets */
    private ComicRenderedSheets mComicRenderedSheets;

    /** inter page space */
    private int mInterPageSpace = 0;

    /** Holds the sheets currently shown. */
    private Sheet[] mCurrentSheets;

    /** previous scroll offset, used to detect the scroll direction. */
    private int mPrevScrollOffset;

    public ComicContentOperator (Handler foregroundHandler) {
        super(foregroundHandler);
        mPageNoManager = new PageNoManager.MirroringPageNoManager();
        // Starting below any real offset makes the first scroll update after construction count as
        // forward for any offset of 0 or more.
        mPrevScrollOffset = -1;
        mForegroundHandler = foregroundHandler;
        mComicRenderedSheets = ComicRenderedSheets.getInstance();
        mComicRenderedSheets.setHandler(foregroundHandler);
        mComicRenderedSheets.setRenderingSheet(null); // setup default
        mComicRenderedSheets.setSheets(null);         // setup default
        mComicRenderedSheets.setComicRender(this);    // must be after all initialization
    }

    @Override
    public PageNoManager getPageNoManager() {
        return mPageNoManager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.d(TAG + ":handleMessage(" + msg.what + ")");
        // Comic-only messages return false once handled; pause, resume and destroy break instead,
        // so super.handleMessage also sees them after the local cleanup, as do all unmatched
        // codes.
        switch (msg.what) {
            case MSG_ON_PAUSE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ON_PAUSE)");
                onPause();
                break;
            case MSG_ON_RESUME:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ON_RESUME)");
                onResume();
                break;
            case MSG_GET_SHEET_SCROLL_OFFSET:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_GET_SHEET_SCROLL_OFFSET)");
                getSheetForScrollOffset((ComicContentOperatorProxy.ScrollParam) msg.obj);
                return false;
            case MSG_REQUEST_LINK_PATH:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_LINK_PATH)");
                requestLinkRects((TaskBroker<PointF, Path>) msg.obj);
                return false;
            case MSG_REQUEST_LINK_TARGET:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_LINK_TARGET)");
                requestLinkTarget((TaskBroker<PointF, LinkTarget>) msg.obj);
                return false;
            case MSG_ON_DESTROY:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_ON_DESTROY)");
                onDestroy();
                break;
            case MSG_CURRENT_SCROLL_OFFSET:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_CURRENT_SCROLL_OFFSET)");
                currentScrollOffset((ComicContentOperatorProxy.ScrollParam)msg.obj);
                return false;
            case MSG_CURRENT_PAGE_CHANGED:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_CURRENT_PAGE_CHANGED)");
                currentPageChanged(msg.arg1);
                return false;
            case MSG_SET_SCROLL_DIRECTION:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_SCROLL_DIRECTION)");
                setScrollDirection((PageView.ScrollDirection) msg.obj);
                return false;
            case MSG_SET_ANIMATION_TYPE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_ANIMATION_TYPE)");
                setAnimationType((PageView.AnimationType) msg.obj);
                return false;
            case MSG_GET_SHEET_PAGE_NO:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_GET_SHEET_PAGE_NO)");
                getSheetForPageNo((TaskBroker<Integer, Sheet>) msg.obj);
                return false;
            case MSG_REQUEST_ALL_LINK_PATH:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_ALL_LINK_PATH)");
                requestAllLinkRects((TaskBroker<Void, LinkHighlightArea[]>) msg.obj);
                return false;
            case MSG_REQUEST_PAGE_THUMBNAIL:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REQUEST_PAGE_THUMBNAIL)");
                requestPageThumbnail(msg.arg1, msg.arg2, (TaskBroker<Integer, Bitmap>) msg.obj);
                return false;
            case MSG_SET_INTER_PAGE_SPACE:
                Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SET_INTER_PAGE_SPACE)");
                setInterPageSpace(msg.arg1);
                return false;
        }

        return super.handleMessage(msg);
    }

    /**
     * Does nothing when no content is loaded.
     */
    private void currentPageChanged(int newPageNo) {
        if (mContent == null)   return;

        int current = mCurrentPageNo;
        mCurrentPageNo = newPageNo;
        Sheet current_sheet = mContent.getSheetForPageNo(newPageNo);
        // The sheet is marked current only when the previous page lay on another sheet; with pages
        // 4 and 5 on one sheet, moving from 4 to 5 leaves it alone, while moving from 3 to 4 marks
        // it.
        if (current_sheet != null && !current_sheet.containsPageNo(current)) {
            current_sheet.setCurrent();
        }
    }

    private void requestAllLinkRects(TaskBroker<Void, LinkHighlightArea[]> task){
        task.setResult(getAllLinkHighlightPath());
    }

    private void requestLinkRects(TaskBroker<PointF, Path> task) {
        task.setResult(getLinkHighlightPath(task.getParameter()));
    }

    private void requestLinkTarget(TaskBroker<PointF, LinkTarget> task) {
        task.setResult(getLinkTarget(task.getParameter()));
    }

    private void requestPageThumbnail(int width, int height, TaskBroker<Integer, Bitmap> task) {
        task.setResult(getPageThumbnail(task.getParameter(), new Size2D(width, height)));
    }

    /**
     * Ignored until content exists or when no sheets match the offset; otherwise the shared sheets
     * are updated first and the same array is then posted to the foreground as message 24 with
     * arg1 0.
     */
    private void currentScrollOffset(ComicContentOperatorProxy.ScrollParam param) {
        if (mContent == null) return;
        Sheet[] dst = mContent.getSheetsForScrollOffset(param);
        if (dst == null) return;
        updateRendererSheets(dst, param);

        Message sheet_message = mForegroundHandler.obtainMessage();
        sheet_message.what = 24;
        sheet_message.obj = dst;
        sheet_message.arg1 = 0;
        sheet_message.sendToTarget();
    }

    /**
     * Direction comes from comparing the main-axis offset with the previous one, taking mScrollY
     * for vertical scrolling and mScrollX otherwise; for example 300 then 800 is forward, while an
     * unchanged offset counts as backward.
     */
    private void updateRendererSheets(Sheet[] dst, ComicContentOperatorProxy.ScrollParam param) {
        int offset = (param.isVertical()) ? param.mScrollY : param.mScrollX;
        boolean forward = (mPrevScrollOffset < offset);
        mPrevScrollOffset = offset;

        mComicRenderedSheets.setSheets(dst, forward);
        // holds current sheets
        mCurrentSheets = dst;
        int pageNo = -1;
        // One-element array because setRenderingSheet takes an array of sheets.
        Sheet[] pre = new Sheet[1];
        if (forward) {
            // Forward prepares the page after the lowest page of the last visible sheet, e.g. 6
            // gives 7; backward takes the page before the first sheet's lowest page, and a result
            // below 0 becomes -1, meaning nothing to prepare.
            pageNo = dst[dst.length-1].getMinPageNo() + 1;
        } else {
            pageNo = dst[0].getMinPageNo()-1;
            if (pageNo < 0) pageNo = -1;
        }
        // prepare the next sheet in the scroll direction
        while (pageNo != -1) {
            // The loop runs at most once: a found sheet is handed over and the method returns,
            // while a missing sheet breaks out so the prepared sheet is cleared below.
            pre[0] = mContent.getSheetForPageNo(pageNo);
            if (pre[0] == null) break;
            Log.d("updateRendererSheets(): preSheets[0].pageNo=" + pageNo);
            mComicRenderedSheets.setRenderingSheet(pre);
            return;
        }
        mComicRenderedSheets.setRenderingSheet(null);
    }

    /**
     * The sheet is posted as message 25 even when the lookup yields null, so the foreground
     * receives a reply for every request once content exists.
     */
    private void getSheetForScrollOffset(ComicContentOperatorProxy.ScrollParam param) {
        if (mContent == null) return;
        Sheet dst = mContent.getSheetForScrollOffset(param);
        Message sheet_message = mForegroundHandler.obtainMessage();
        sheet_message.what = 25;
        sheet_message.obj = dst;
        sheet_message.arg1 = 0;
        sheet_message.sendToTarget();
    }

    /**
     * The broker receives a result in every case, null when no content is loaded or the page has
     * no sheet.
     */
    private void getSheetForPageNo(TaskBroker<Integer, Sheet> broker) {
        int pageNo = broker.getParameter();
        Sheet sheet = null;
        if (mContent != null) {
            sheet = mContent.getSheetForPageNo(pageNo);
        }
        broker.setResult(sheet);
        Log.d("sheet:" + sheet);
    }

    private void setScrollDirection(PageView.ScrollDirection sd){
        mScrollDirection = sd;
    }

    private void setAnimationType(PageView.AnimationType type) {
        mAnimationType = type;
    }

    /**
     * Unregisters and empties the shared holder; resetting the previous offset makes the first
     * scroll after resume count as forward.
     */
    private void onPause() {
        if (mComicRenderedSheets != null) {
            // detach from the rendered sheets
            mComicRenderedSheets.setComicRender(null);
            mComicRenderedSheets.setSheets(null);
            mComicRenderedSheets.setRenderingSheet(null);
        }
        // reset
        mPrevScrollOffset = -1;
    }

    /**
     * Only the registration is restored; the visible and prepared sheets stay empty until the next
     * scroll offset message refills them through updateRendererSheets.
     */
    private void onResume() {
        if (mComicRenderedSheets != null) {
            // re-register as renderer
            mComicRenderedSheets.setComicRender(this);
        }
    }

    /**
     * After this the shared holder is null, so renderSheet and the link lookups return null.
     */
    private void onDestroy() {
        mForegroundHandler = null;
        if (mComicRenderedSheets != null) {
            mComicRenderedSheets.onDestroy();
        }
        mComicRenderedSheets = null;
    }

    /**
     * Current sheets are dropped first so link queries cannot use sheets from the old layout, and
     * an inter page space received by message reaches the book only here, before base pagination
     * runs.
     */
    @Override
    public void paginate(final TaskBroker<Serializable, PageProgressionDirection> broker){
        // reset current sheets
        mCurrentSheets = null;
        if (mBook != null) {
            // give back inter page space value.
            mBook.setInterPageSpace(mInterPageSpace);
        }
        super.paginate(broker);
        // When pagination leaves content, the holder's visible and prepared sheets are cleared so
        // none from the previous layout remain.
        if (mContent == null) return;
        if (mComicRenderedSheets != null) {
            // clear the sheets
            mComicRenderedSheets.setSheets(null);
            mComicRenderedSheets.setRenderingSheet(null);
        }
    }

    /**
     * Only stored; it takes effect at the next paginate call.
     */
    private void setInterPageSpace(int interPageSpace) {
        mInterPageSpace = interPageSpace;
    }

    /**
     * Returns null when no content or holder exists or the sheet's state cannot be locked; the
     * lock is held while the builder draws and released afterwards.
     */
    @Override
    public RenderedSheet renderSheet(int pageNo, float scale, RectF viewport, boolean isPoorQuality) {
        Log.d("renderSheet(): pageNo = " + pageNo);
        if (mContent == null)   return null;
        Sheet sheet = mContent.getSheetForPageNo(pageNo);
        if (mComicRenderedSheets == null)   return null;
        Sheet.State state = mComicRenderedSheets.lockState(sheet);
        if (state == null) return null;
        SheetImageBuilder builder = new SheetImageBuilder(sheet, state);
        builder.setScale(scale);
        builder.setViewport(viewport);
        builder.setBitmapCache(mBitmapCache);
        builder.setDrawGutter(mDrawGutter);
        builder.setImageQuality(isPoorQuality ? ImageQuality.POOR : ImageQuality.GOOD);
        RenderedSheet rendered = renderSheet(builder);
        mComicRenderedSheets.releaseState(state);
        return rendered;
    }

    /**
     * Walks only the currently shown sheets; the index restarts at 0 for each sheet, so sheets
     * with 2 and 3 paths yield five areas indexed 0, 1 and 0, 1, 2, and null is returned instead
     * of an empty array.
     */
    private LinkHighlightArea[] getAllLinkHighlightPath(){
        if (mContent == null)    return null;
        PageProgressionDirection dir = mContent.getPageProgressionDirection();
        if (mComicRenderedSheets == null) return null;
        if (mCurrentSheets == null) return null;
        ArrayList<LinkHighlightArea> list = new ArrayList<>();
        for (Sheet sheet : mCurrentSheets){
            Path[] paths = mComicRenderedSheets.getCurrentSheetHighlightPaths(sheet.getMinPageNo());
            if (paths == null)  continue;
            int cnt = 0;
            for (Path path : paths){
                list.add(new LinkHighlightArea(sheet, cnt++, path, mViewSize.getWidth(), mViewSize.getHeight(), dir, mScrollDirection));
            }
        }
        return list.isEmpty() ? null : list.toArray(new LinkHighlightArea[0]);
    }

    /**
     * The first shown sheet whose bounds hold the point decides the answer; its path, even null,
     * is returned without trying later sheets.
     */
    private Path getLinkHighlightPath(PointF point){
        if (mContent == null)    return null;
        PageProgressionDirection dir = mContent.getPageProgressionDirection();
        if (mComicRenderedSheets == null) return null;
        if (mCurrentSheets == null) return null;
        for (Sheet sheet : mCurrentSheets){
            PointF converted = getCurrentSheetPoint(dir, sheet, point);
            if (converted == null)  continue;
            return sheet.getLinkHighlightPath(converted);
        }
        return null;
    }

    /**
     * @param point point in PageView's coordinate
     * @return null if point is not in any sheet area nor the linked Uri
     */
    private LinkTarget getLinkTarget(PointF point) {
        if (mContent == null)    return null;

        PageProgressionDirection dir = mContent.getPageProgressionDirection();
        if (mComicRenderedSheets == null) return null;
        if (mCurrentSheets == null) return null;
        // As with highlight paths, only the first sheet containing the point is asked, in its
        // local coordinates.
        for (Sheet sheet : mCurrentSheets) {
            PointF converted = getCurrentSheetPoint(dir, sheet, point);    // sheet local coordinate
            if (converted == null)  continue;
            // now we get link target in sheet local coordinate.
            return sheet.getLinkTarget(converted);
        }
        return null;
    }

    /**
     * Bounds checks use the truncated point and include both edges. For a sheet at offset (0,
     * 1200) sized 800 by 1000, the point (100.7, 1500.4) maps to (100, 300.4), since x uses the
     * truncated value and y the original float.
     */
    private PointF getCurrentSheetPoint(
            PageProgressionDirection dir, Sheet sheet, PointF point){
        int px = (int) point.x;
        int py = (int) point.y;
        RectF drawBounds = sheet.getDrawBounds();
        if (sheet.getHorizontalScrollOffset() > px)
            return null;
        if (sheet.getHorizontalScrollOffset()+drawBounds.width() < px)
            return null;
        if (sheet.getVerticalScrollOffset()   > py)
            return null;
        if (sheet.getVerticalScrollOffset()  +drawBounds.height() < py)
            return null;

        PointF converted = new PointF(px - sheet.getHorizontalScrollOffset(),
                point.y - sheet.getVerticalScrollOffset());       // sheet local coordinate
        // With right-to-left progression and horizontal scrolling, x is mirrored against the sheet
        // width, so 100 on an 800-wide sheet becomes 700.
        if (dir == PageProgressionDirection.RIGHT_TO_LEFT){
            if (mScrollDirection == PageView.ScrollDirection.HORIZONTAL){
                converted.x = sheet.getSize().getWidth() - converted.x;
            }
        }
        return converted;
    }

    /**
     * Null when no content is loaded or the page has no sheet.
     */
    private Bitmap getPageThumbnail(int pageNo, Size2D size) {
        if (mContent == null)    return null;
        Sheet sheet = mContent.getSheetForPageNo(pageNo);
        if (sheet == null)  return null;


        Sheet.State state = mComicRenderedSheets.lockState(sheet);
        if (state == null) return null;
        // The try and finally release the locked state even when thumbnail creation throws.
        try {
            return state.createPageThumbnail(pageNo, size);
        } finally {
            mComicRenderedSheets.releaseState(state);
        }
    }
}
