package com.talbeza.android.nfbookreader.rendering;

import android.content.Context;
import android.os.Looper;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * The comic view's access to its content. The comic sheets lie one after another in a scroll
 * space; the view tells the scroll position ({@link #seekByScrollOffset}) and the content thread
 * renders the sheets around it into {@link ComicRenderedSheets}.
 */
public class ComicContentOperatorProxy extends AbstractContentOperatorProxy {
    public interface Callback {
        void onPaginationStarting();

        void onPaginationFinished(boolean paginated);

        void onPaginationError();

        void onBookLoadError();

        void onViewSizeError();

        void onLowResolutionMode(float magnification);

        void onOutOfMemoryError(OutOfMemoryError error);

        /** Asks the view to show the page (Integer.MIN_VALUE: the page could not be found). */
        void requestSeek(int pageNo);

        /** The sheet at a scroll offset asked for with getSheetByScrollOffset(). */
        void onNewSheet(Sheet sheet);

        /** Asks the view to scroll to the offset (in the scroll space at scale 1). */
        void onNewScrollOffset(int horizontalScrollOffset, int verticalScrollOffset);

        void onCurrentSheetInvalidated();

        void onNewScaledSheet();

        void endSelection(String selectedText);

        void onSelectionPositionChanged(SelectionListener.SelectionState selectionState);

        void onShowCustomView(CustomViewListener.CustomViewContainer container);

        void onHideCustomView();

        void onSingleTapConfirmed(BookContentMotionEvent event);

        void onContentMessageCallback(ContentMessage message);
    }

    /** A scroll position (in the scroll space at scale 1) with the size of the view there. */
    public static final class ScrollParam {
        public final int mScrollX;
        public final int mScrollY;
        public final Size2D mViewSize;
        private final boolean mVertical;

        public ScrollParam(int scrollX, int scrollY, Size2D viewSize, boolean vertical) {
            mScrollX = scrollX;
            mScrollY = scrollY;
            mViewSize = viewSize;
            mVertical = vertical;
        }

        public boolean isVertical() {
            return mVertical;
        }
    }

    final Callback mCallback;
    private final ComicRenderedSheets mComicRenderedSheets = ComicRenderedSheets.getInstance();
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;
    private ScrollParam mLastScrollParam = null;
    private Sheet mCurrentSheet = null;

    public ComicContentOperatorProxy(Context context, Callback callback) {
        mCallback = callback;
        // The same closure is the foreground handler here and is also given to the operator.
        ComicContentOperatorProxyClosure closure = new ComicContentOperatorProxyClosure(this);
        setUp(closure, new ComicContentOperator(closure));
    }

    @Override
    void onPaginationStarting() {
        mCallback.onPaginationStarting();
    }

    @Override
    void clearSheets() {
        // Unlike invalidateAllSheets(), this also forgets the current sheet and renders nothing
        // again.
        mCurrentSheet = null;
        mComicRenderedSheets.clearRendered();
    }

    @Override
    public void invalidateAllSheets(boolean rerender) {
        mComicRenderedSheets.clearRendered();
        if (rerender) {
            resendScrollOffset();
        }
        mCallback.onCurrentSheetInvalidated();
    }

    @Override
    void invalidateSheetWithPageNo(int firstPageNo, int lastPageNo, boolean rerender) {
        mComicRenderedSheets.invalidatePages(firstPageNo, lastPageNo);
        if (rerender) {
            resendScrollOffset();
        }
    }

    /**
     * Sent only when idle, with a book and a known scroll position. Older pending offsets are
     * removed so the content renders only for the newest.
     */
    private void resendScrollOffset() {
        if (mLastScrollParam != null && mSeekState == SeekState.IDLE && getBook() != null) {
            mBackgroundHandler.removeMessages(ComicContentOperator.MSG_CURRENT_SCROLL_OFFSET);
            mBackgroundHandler.sendMessage(ComicContentOperator.MSG_CURRENT_SCROLL_OFFSET, mLastScrollParam);
        }
    }

    public void setScrollDirection(PageView.ScrollDirection direction) {
        mScrollDirection = direction;
        mBackgroundHandler.sendMessage(ComicContentOperator.MSG_SET_SCROLL_DIRECTION, direction);
        putScrollDirectionSetting(direction);
    }

    public void setAnimationType(PageView.AnimationType type) {
        mBackgroundHandler.sendMessage(ComicContentOperator.MSG_SET_ANIMATION_TYPE, type);
        putAnimationTypeSetting(type);
    }

    public void setInterPageSpace(int interPageSpace) {
        // Only sent to the content; it is not stored, so it is not replayed onto a new book.
        mBackgroundHandler.sendMessage(ComicContentOperator.MSG_SET_INTER_PAGE_SPACE, interPageSpace, 0);
    }

    /**
     * Turns the view size into content units at scale 1: a 1080x1920 view at scale 2 shows
     * 540x960. scale must be above 0.
     */
    private ScrollParam createScrollParam(int x, int y, float scale) {
        Size2D viewSize = getViewSize();
        Size2D visible = new Size2D(Math.round(viewSize.getWidth() / scale), Math.round(viewSize.getHeight() / scale));
        return new ScrollParam(x, y, visible, mScrollDirection == PageView.ScrollDirection.VERTICAL);
    }

    /**
     * Scrolls to the sheet of the page: the view is told the sheet's scroll offset.
     *
     * @return whether the page is already rendered
     */
    public boolean seekByPageNo(int pageNo) {
        // Refused while a seek runs or for a page outside the known range; the method returns
        // false then.
        if (mSeekState != SeekState.IDLE || !isValidPageNo(pageNo)) {
            return false;
        }
        mCurrentPageNo = pageNo;
        // sheets found for the old scroll position no longer tell the current page
        mLastScrollParam = null;
        notifyCurrentPageChanged();
        final TaskBroker<Integer, Sheet> broker = new TaskBroker<>(pageNo);
        // The listener runs on the main looper, where the page check in onSheetFound() happens.
        broker.addListener(() -> onSheetFound(broker), new LooperExecutor(Looper.getMainLooper()));
        mBackgroundHandler.sendMessage(ComicContentOperator.MSG_GET_SHEET_PAGE_NO, broker);
        // Answers at once; the scroll itself happens when the sheet comes back.
        return mComicRenderedSheets.isRendered(pageNo);
    }

    private void onSheetFound(TaskBroker<Integer, Sheet> broker) {
        Sheet sheet;
        try {
            sheet = broker.getUninterruptibly();
        } catch (CancellationException | ExecutionException e) {
            return;
        }
        // Dropped when another seek changed the current page meanwhile.
        if (sheet == null || broker.getParameter() != mCurrentPageNo) {
            return;
        }
        mCurrentSheet = sheet;
        // The view scrolls first; then rendering is asked for that same offset at scale 1.
        mCallback.onNewScrollOffset(sheet.getHorizontalScrollOffset(), sheet.getVerticalScrollOffset());
        seekByScrollOffset(sheet.getHorizontalScrollOffset(), sheet.getVerticalScrollOffset(), 1.0f);
    }

    /**
     * The view is scrolled to the offset: the sheets around it are rendered.
     *
     * @return whether rendered sheets are there to be drawn
     */
    public boolean seekByScrollOffset(int x, int y, float scale) {
        // Stored even when it cannot be sent yet, so later resends use it.
        mLastScrollParam = createScrollParam(x, y, scale);
        resendScrollOffset();
        // True whenever a rendering set exists; the rendering asked for just above may not be done
        // yet.
        return mComicRenderedSheets.getRenderingSheets() != null;
    }

    /** Asks for the sheet at the offset; it comes back with Callback.onNewSheet(). */
    public void getSheetByScrollOffset(int x, int y, float scale) {
        mBackgroundHandler.sendMessage(ComicContentOperator.MSG_GET_SHEET_SCROLL_OFFSET, createScrollParam(x, y, scale));
    }

    /** The sheets around the scroll position: the one in the middle of the view is current. */
    void notifyCurrentSheets(Sheet[] sheets) {
        // The middle of the view along the scroll axis picks the sheet. For example, scrollY 1000
        // with a visible height of 800 gives 1400, which lies in a sheet at 1200 of height 600
        // (1200..1799). When no sheet contains it, the first sheet is used.
        if (sheets == null || sheets.length == 0 || mLastScrollParam == null) {
            return;
        }
        ScrollParam param = mLastScrollParam;
        Sheet current = sheets[0];
        for (Sheet sheet : sheets) {
            boolean contains;
            if (param.isVertical()) {
                float center = param.mScrollY + param.mViewSize.getHeight() / 2f;
                contains = sheet.getVerticalScrollOffset() <= center
                        && center < sheet.getVerticalScrollOffset() + sheet.getSize().getHeight();
            } else {
                float center = param.mScrollX + param.mViewSize.getWidth() / 2f;
                contains = sheet.getHorizontalScrollOffset() <= center
                        && center < sheet.getHorizontalScrollOffset() + sheet.getSize().getWidth();
            }
            if (contains) {
                current = sheet;
                break;
            }
        }
        mCurrentSheet = current;
        // The current page moves only when it has left the sheet, so a page inside the same sheet
        // stays current.
        if (!current.containsPageNo(mCurrentPageNo)) {
            mCurrentPageNo = current.getMinPageNo();
            notifyCurrentPageChanged();
        }
        mCallback.onCurrentSheetInvalidated();
    }

    public int[] getCurrentPageNos() {
        if (mCurrentSheet != null) {
            return pageNosOf(mCurrentSheet.getMinPageNo(), mCurrentSheet.getMaxPageNo());
        }
        // Before any sheet is known, this is the current page alone when it is valid, else
        // nothing.
        return isValidPageNo(mCurrentPageNo) ? new int[] {mCurrentPageNo} : new int[0];
    }

    public boolean isRendering() {
        return mComicRenderedSheets.isRendering();
    }

    /** Whether there is a sheet beyond the current one; null while it is not known yet. */
    public Boolean hasNeighborSheet(LogicalDirection direction) {
        if (mCurrentSheet == null || mPageNoManager.getMinPageNo() == Integer.MIN_VALUE) {
            return null;
        }
        if (direction == LogicalDirection.FORWARD) {
            if (mCurrentSheet.getMaxPageNo() < mPageNoManager.getMaxPageNo()) {
                return Boolean.TRUE;
            }
            // At the known end, the answer is FALSE only when that end is fixed; otherwise more
            // pages may still come.
            return mPageNoManager.maxPageNoIsFixed() ? Boolean.FALSE : null;
        }
        if (mCurrentSheet.getMinPageNo() > mPageNoManager.getMinPageNo()) {
            return Boolean.TRUE;
        }
        return mPageNoManager.minPageNoIsFixed() ? Boolean.FALSE : null;
    }

    /** Scrolls to the next or previous sheet; false when there is none. */
    public boolean switchToNeighborSheet(LogicalDirection direction) {
        Boolean exists = hasNeighborSheet(direction);
        // Unknown (null) counts as no neighbor.
        if (exists == null || !exists) {
            return false;
        }
        // A sheet of pages 4..5 goes to page 6 forward and page 3 backward.
        int pageNo = direction == LogicalDirection.FORWARD
                ? mCurrentSheet.getMaxPageNo() + 1 : mCurrentSheet.getMinPageNo() - 1;
        // The result of seekByPageNo() is not passed on; true means only that a neighbor exists.
        seekByPageNo(pageNo);
        return true;
    }
}
