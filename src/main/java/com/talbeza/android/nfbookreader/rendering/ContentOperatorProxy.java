package com.talbeza.android.nfbookreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;

import java.util.Collections;
import java.util.List;

/**
 * The novel view's access to its content: keeps the rendered current sheet and its two
 * neighbours (a ring of three, index 0 to 2) and, when zoomed, a sharper image of the visible
 * part of the current sheet (index 3).
 */
public class ContentOperatorProxy extends AbstractContentOperatorProxy {
    public interface Callback {
        void invalidate();

        void onPaginationStarting();

        void onPaginationFinished(boolean paginated);

        void onPaginationError();

        void onBookLoadError();

        void onViewSizeError();

        void onLowResolutionMode(float magnification);

        void onOutOfMemoryError(OutOfMemoryError error);

        /** Asks the view to show the page (Integer.MIN_VALUE: the page could not be found). */
        void requestSeek(int pageNo);

        void onNewRenderedSheet(RenderedSheet sheet);

        void onNewScaledSheet();

        void onCurrentSheetInvalidated();

        void endSelection(String selectedText);

        void onSelectionPositionChanged(SelectionListener.SelectionState selectionState);

        void onHighlightTapped(String highlightId);

        void onHighlightAdded(String highlightId);

        void onHighlightRemoved(String highlightId);

        void onShowCustomView(CustomViewListener.CustomViewContainer container);

        void onHideCustomView();

        void onSingleTapConfirmed(BookContentMotionEvent event);

        void onContentMessageCallback(ContentMessage message);

        void onMediaPlay(int playerId, Uri uri);

        void onMediaPause(int playerId, Uri uri);

        void onMediaSetCurrentTime(int playerId, int seconds);
    }

    /** Remembers which zoomed image was last asked for, so that it is asked once. */
    static final class ScaledSheetTiler {
        /**
         * Integer.MIN_VALUE means nothing has been asked for yet, so the next request is always
         * sent.
         */
        private int mPageNo = Integer.MIN_VALUE;
        private float mScale;
        private RectF mViewport;

        boolean request(int pageNo, float scale, RectF viewport) {
            // Exact comparison: any change of page, zoom or viewport counts as a new request. A
            // null mViewport never equals a viewport, so nothing is skipped then.
            if (pageNo == mPageNo && scale == mScale && viewport.equals(mViewport)) {
                return false;
            }
            mPageNo = pageNo;
            mScale = scale;
            // A copy, so that a later change to the caller's rect cannot make a new request look
            // like the old one.
            mViewport = new RectF(viewport);
            return true;
        }

        /** Forgets the request unless it was for the page. */
        void invalidate(int pageNo) {
            if (pageNo != mPageNo) {
                reset();
            }
        }

        void reset() {
            mPageNo = Integer.MIN_VALUE;
        }
    }

    /**
     * Size of the ring of main sheets. Slots 0 to 2 hold the current sheet and its two neighbours.
     */
    private static final int SHEET_COUNT = 3;
    /**
     * Lies outside the ring's 0 to 2, so render messages for the zoomed image can be told apart
     * from main sheets.
     */
    static final int SCALED_SHEET_INDEX = 3;

    final Callback mCallback;
    final RenderedSheet[] mSheets = new RenderedSheet[SHEET_COUNT];
    /**
     * Page last asked for in each slot, or Integer.MIN_VALUE for none. This keeps requestRender
     * from sending the same request twice.
     */
    private final int[] mRequestedPageNos = new int[SHEET_COUNT];
    int mCurrentSheetIndex = 0;
    RenderedSheet mScaledSheet = null;
    final ScaledSheetTiler mScaledSheetTiler = new ScaledSheetTiler();
    private ScalingMethod mScalingMethod = ScalingMethod.TILED;
    private float mScale = 1.0f;
    private RectF mViewport = null;
    private float mDensity = 1.0f;
    /**
     * At most one view-sized bitmap is kept for reuse.
     */
    private Bitmap mSpareBitmap = null;

    public ContentOperatorProxy(Context context, Callback callback) {
        mCallback = callback;
        ContentOperatorProxyClosure closure = new ContentOperatorProxyClosure(this);
        setUp(closure, new ContentOperator(closure));
        // Needed because a new int array holds 0, which could be a valid page. Without it, a first
        // request for page 0 would be taken as already sent.
        clearSheets();
    }

    /**
     * Java's % keeps the sign of the dividend, so the ring wraps both ways. For example, -1 gives
     * ((-1 % 3) + 3) % 3 = 2, and 3 gives 0.
     */
    static int normalizeIndex(int index) {
        return ((index % SHEET_COUNT) + SHEET_COUNT) % SHEET_COUNT;
    }

    @Override
    void onPaginationStarting() {
        mCallback.onPaginationStarting();
    }

    @Override
    void clearSheets() {
        for (int i = 0; i < SHEET_COUNT; i++) {
            nullifySheetWithIndex(i);
        }
        nullifyScaledSheet();
        // Reset too, so the zoomed image is asked for again once there is a sheet.
        mScaledSheetTiler.reset();
    }

    void clearAllSheetsAndBitmaps() {
        clearSheets();
        mSpareBitmap = null;
    }

    void nullifySheetWithIndex(int index) {
        mSheets[index] = null;
        mRequestedPageNos[index] = Integer.MIN_VALUE;
    }

    void nullifyScaledSheet() {
        mScaledSheet = null;
    }

    /** Keeps a bitmap given up by a sheet image for the next {@link #obtainBitmap()}. */
    void reclaimBitmap(Bitmap bitmap) {
        Size2D size = getViewSize();
        // Only kept if not recycled and exactly the view's size, and only when no spare is held
        // already. Other bitmaps are not kept.
        if (bitmap != null && mSpareBitmap == null && !bitmap.isRecycled()
                && bitmap.getWidth() == size.getWidth() && bitmap.getHeight() == size.getHeight()) {
            mSpareBitmap = bitmap;
        }
    }

    /** A bitmap of the view's size (for the page curl). */
    public Bitmap obtainBitmap() {
        Bitmap bitmap = mSpareBitmap;
        // Taken out even when it has the wrong size, so a spare left from before a resize is
        // dropped.
        mSpareBitmap = null;
        Size2D size = getViewSize();
        if (bitmap != null && bitmap.getWidth() == size.getWidth() && bitmap.getHeight() == size.getHeight()) {
            return bitmap;
        }
        return BitmapAllocator.allocate(size);
    }

    void switchScalingMethod(ScalingMethod scalingMethod) {
        mScalingMethod = scalingMethod;
    }

    /** Drops the sheets that no longer fit around the current page and asks for the missing ones. */
    void validateAllSheets() {
        RenderedSheet current = mSheets[mCurrentSheetIndex];
        // Steps: drop the current sheet if it no longer holds the current page, then drop
        // neighbours that do not join it, then ask for what is missing.
        if (current != null && !current.containsPageNo(mCurrentPageNo)) {
            nullifySheetWithIndex(mCurrentSheetIndex);
            current = null;
        }
        int next = normalizeIndex(mCurrentSheetIndex + 1);
        int previous = normalizeIndex(mCurrentSheetIndex - 1);
        if (current != null) {
            // The next sheet must start right after the current one and the previous sheet must
            // end right before it. For current pages 4-5, next must start at 6 and previous must
            // end at 3.
            if (mSheets[next] != null && mSheets[next].minPageNo != current.maxPageNo + 1) {
                nullifySheetWithIndex(next);
            }
            if (mSheets[previous] != null && mSheets[previous].maxPageNo != current.minPageNo - 1) {
                nullifySheetWithIndex(previous);
            }
        }
        // While seeking or paginating, or without a live background side or a valid page, stale
        // sheets are still dropped but nothing is asked for.
        if (mSeekState != SeekState.IDLE || !mBackgroundHandler.isActive() || !isValidPageNo(mCurrentPageNo)) {
            return;
        }
        // Neighbours are only asked for once the current sheet is there, since their page numbers
        // come from its bounds.
        if (current == null) {
            requestRender(mCurrentSheetIndex, mCurrentPageNo);
            return;
        }
        if (mSheets[next] == null && isValidPageNo(current.maxPageNo + 1)) {
            requestRender(next, current.maxPageNo + 1);
        }
        if (mSheets[previous] == null && isValidPageNo(current.minPageNo - 1)) {
            requestRender(previous, current.minPageNo - 1);
        }
    }

    private void requestRender(int index, int pageNo) {
        if (mRequestedPageNos[index] == pageNo) {
            return;
        }
        mRequestedPageNos[index] = pageNo;
        // Main sheets are rendered whole at zoom 1, so there is no viewport.
        mBackgroundHandler.sendMessage(ContentOperator.MSG_RENDER_SHEET, index, pageNo,
                new ContentOperator.RenderRequest(1.0f, null));
    }

    /** Asks again for the sheets that are not there (earlier requests may be stale). */
    private void resetRequests() {
        for (int i = 0; i < SHEET_COUNT; i++) {
            if (mSheets[i] == null) {
                mRequestedPageNos[i] = Integer.MIN_VALUE;
            }
        }
    }

    /** Asks for the zoomed image of the visible part of the current sheet, when zoomed. */
    void requestRenderScaledSheet() {
        RenderedSheet current = mSheets[mCurrentSheetIndex];
        // No zoomed image when there is no current sheet, when not zoomed in beyond 1, without a
        // viewport, or when scaling is not TILED.
        if (current == null || mScale <= 1.0f || mViewport == null || mScalingMethod != ScalingMethod.TILED) {
            nullifyScaledSheet();
            mScaledSheetTiler.reset();
            return;
        }
        if (!mScaledSheetTiler.request(current.minPageNo, mScale, mViewport)) {
            return;
        }
        // A queued older zoom request is dropped, so only the latest viewport gets rendered.
        mBackgroundHandler.removeMessages(ContentOperator.MSG_RENDER_SCALED_SHEET);
        // The viewport is copied, so later changes do not reach the queued request.
        mBackgroundHandler.sendMessage(ContentOperator.MSG_RENDER_SCALED_SHEET, SCALED_SHEET_INDEX, current.minPageNo,
                new ContentOperator.RenderRequest(mScale, new RectF(mViewport)));
    }

    /** The zoom and the visible part of the current sheet in zoomed coordinates (null when not zoomed). */
    public void setScaleAndViewport(float scale, RectF viewport) {
        mScale = scale;
        // Divided by the zoom to get unscaled sheet coordinates. For example, left 300 at scale 2
        // becomes 150.
        mViewport = viewport == null ? null
                : new RectF(viewport.left / scale, viewport.top / scale, viewport.right / scale, viewport.bottom / scale);
        requestRenderScaledSheet();
    }

    public void setScalesContentLayoutToDensity(float density) {
        // An equal density does nothing and so avoids a repagination.
        if (density == mDensity) {
            return;
        }
        mDensity = density;
        mBackgroundHandler.sendMessage(ContentOperator.MSG_SET_DENSITY, density);
        repaginate();
    }

    @Override
    public void invalidateAllSheets(boolean rerender) {
        // The view is invalidated even when rerender is false, so it stops drawing the dropped
        // sheets.
        clearSheets();
        if (rerender) {
            validateAllSheets();
        }
        mCallback.invalidate();
    }

    @Override
    void invalidateSheetWithPageNo(int firstPageNo, int lastPageNo, boolean rerender) {
        for (int i = 0; i < SHEET_COUNT; i++) {
            RenderedSheet sheet = mSheets[i];
            // Overlap test of page ranges, both ends inclusive. A sheet with pages 4-5 overlaps
            // the range 5-9.
            if (sheet != null && sheet.maxPageNo >= firstPageNo && sheet.minPageNo <= lastPageNo) {
                nullifySheetWithIndex(i);
            }
        }
        if (mScaledSheet != null && mScaledSheet.maxPageNo >= firstPageNo && mScaledSheet.minPageNo <= lastPageNo) {
            nullifyScaledSheet();
            mScaledSheetTiler.reset();
        }
        if (rerender) {
            validateAllSheets();
            requestRenderScaledSheet();
        }
    }

    public RenderedSheet getCurrentSheet() {
        return mSheets[mCurrentSheetIndex];
    }

    public RenderedSheet getNextSheet() {
        return mSheets[normalizeIndex(mCurrentSheetIndex + 1)];
    }

    public RenderedSheet getPreviousSheet() {
        return mSheets[normalizeIndex(mCurrentSheetIndex - 1)];
    }

    public Iterable<RenderedSheet> getScaledSheets() {
        List<RenderedSheet> sheets = Collections.emptyList();
        // Both lists are immutable, so callers must not change the result.
        return mScaledSheet == null ? sheets : Collections.singletonList(mScaledSheet);
    }

    public int[] getCurrentPageNos() {
        RenderedSheet current = getCurrentSheet();
        if (current != null) {
            return pageNosOf(current.minPageNo, current.maxPageNo);
        }
        // Before the current sheet arrives, the current page alone is returned, or nothing when it
        // is invalid.
        return isValidPageNo(mCurrentPageNo) ? new int[] {mCurrentPageNo} : new int[0];
    }

    public boolean isRendering() {
        // Counts as rendering when the current sheet is awaited or any empty slot has a pending
        // request.
        if (isValidPageNo(mCurrentPageNo) && getCurrentSheet() == null) {
            return true;
        }
        for (int i = 0; i < SHEET_COUNT; i++) {
            if (mSheets[i] == null && mRequestedPageNos[i] != Integer.MIN_VALUE) {
                return true;
            }
        }
        return false;
    }

    /** Whether there is a sheet beyond the current one; null while it is not known yet. */
    public Boolean hasNeighborSheet(LogicalDirection direction) {
        RenderedSheet current = getCurrentSheet();
        // A min page of Integer.MIN_VALUE means the page range is not known yet.
        if (current == null || mPageNoManager.getMinPageNo() == Integer.MIN_VALUE) {
            return null;
        }
        if (direction == LogicalDirection.FORWARD) {
            if (current.maxPageNo < mPageNoManager.getMaxPageNo()) {
                return Boolean.TRUE;
            }
            // At the end of the known pages the answer is false only once that end is fixed. Until
            // then more pages may follow.
            return mPageNoManager.maxPageNoIsFixed() ? Boolean.FALSE : null;
        }
        if (current.minPageNo > mPageNoManager.getMinPageNo()) {
            return Boolean.TRUE;
        }
        return mPageNoManager.minPageNoIsFixed() ? Boolean.FALSE : null;
    }

    /** Shows the page; false when it is not a page of the content or pagination is going on. */
    public boolean seekByPageNo(int pageNo, boolean notifyContent) {
        if (mSeekState != SeekState.IDLE || !isValidPageNo(pageNo)) {
            return false;
        }
        // The page is set first so that validateAllSheets works around it.
        mCurrentPageNo = pageNo;
        RenderedSheet current = getCurrentSheet();
        if (current == null || !current.containsPageNo(pageNo)) {
            int found = -1;
            // If more than one slot holds the page, the last one found wins.
            for (int i = 0; i < SHEET_COUNT; i++) {
                if (mSheets[i] != null && mSheets[i].containsPageNo(pageNo)) {
                    found = i;
                }
            }
            if (found >= 0) {
                mCurrentSheetIndex = found;
            } else {
                // No slot holds the page, so the whole ring goes. The current slot keeps its index
                // and is filled again by validateAllSheets.
                for (int i = 0; i < SHEET_COUNT; i++) {
                    nullifySheetWithIndex(i);
                }
            }
            // The zoomed image belonged to the sheet that was current before.
            nullifyScaledSheet();
            mScaledSheetTiler.reset();
        }
        // Empty slots are asked for again even when the same page numbers were requested before.
        resetRequests();
        if (notifyContent) {
            notifyCurrentPageChanged();
        }
        validateAllSheets();
        mCallback.invalidate();
        return true;
    }

    /** Moves to the next or previous sheet; false when there is none. */
    public boolean switchToNeighborSheet(LogicalDirection direction) {
        RenderedSheet current = getCurrentSheet();
        Boolean exists = hasNeighborSheet(direction);
        // An unknown neighbour (null) is treated like none.
        if (current == null || exists == null || !exists) {
            return false;
        }
        boolean forward = direction == LogicalDirection.FORWARD;
        int index = normalizeIndex(mCurrentSheetIndex + (forward ? 1 : -1));
        RenderedSheet neighbor = mSheets[index];
        if (neighbor == null) {
            // Neighbour not rendered yet: seek to the adjacent page instead. This may still return
            // false.
            return seekByPageNo(forward ? current.maxPageNo + 1 : current.minPageNo - 1, true);
        }
        mCurrentSheetIndex = index;
        // Moving back also lands on the neighbour's first page.
        mCurrentPageNo = neighbor.minPageNo;
        nullifyScaledSheet();
        mScaledSheetTiler.reset();
        resetRequests();
        notifyCurrentPageChanged();
        validateAllSheets();
        mCallback.invalidate();
        return true;
    }

    /** Where the neighbouring sheet lies when shown at zoom 1 in a view of the size; null if not rendered. */
    public Rect computeNeighborPageBounds(LogicalDirection direction, int width, int height) {
        RenderedSheet neighbor = direction == LogicalDirection.FORWARD ? getNextSheet() : getPreviousSheet();
        if (neighbor == null) {
            return null;
        }
        Size2D size = neighbor.sheetImage.getSize();
        // Centred in the view. Integer division drops half a pixel on odd differences, and the
        // offset is negative when the sheet is larger than the view.
        int left = (width - size.getWidth()) / 2;
        int top = (height - size.getHeight()) / 2;
        return new Rect(left, top, left + size.getWidth(), top + size.getHeight());
    }

    public void postMediaEnded(final int playerId) {
        applyToBook(book -> book.postMediaEnded(playerId));
    }

    /** Audio is played by the content's own script; the type is not used by the proxy. */
    public void setAudioPlayingType(PageView.AudioPlayingType type) {
    }
}
