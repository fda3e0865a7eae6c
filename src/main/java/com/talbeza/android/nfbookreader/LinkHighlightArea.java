package com.talbeza.android.nfbookreader;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.util.epub.PageProgressionDirection;

/**
 * Holds one link's area on a sheet in page and global coordinates, plus the View positioned over
 * it.
 */
public class LinkHighlightArea {
    private final String TAG = getClass().getSimpleName();
    // Density used to convert dp to px. Shared by all instances.
    private static float mSheetDensity;

    /**
     * Fraction of the link's own area that a region must cover to count as hitting the link.
     */
    private float OVERLAP_RATIO = 0.1f;

    /**
     * The constructor sets INITIALIZED; later values come only from setStatus.
     */
    protected enum Status { INITIALIZED, CREATING_VIEW, CREATED_VIEW, ANIMATION_STARTED, FINISHED }

    private int mMaxPageNo = Integer.MIN_VALUE;
    private int mMinPageNo = Integer.MIN_VALUE;

    // Bounds of the link path in px, relative to the page.
    private Rect mPageBounds = null;
    // Link rectangle of the same size as mPageBounds, with its origin at (0, 0).
    private Rect mLinkRect;
    // Link bounds in global (scrolled) coordinates.
    private RectF mGlobalRect = null;
    // Page bounds in global (scrolled) coordinates.
    private RectF mGlobalPageRect = null;
    private String mLinkID;
    private Status mStatus;

    private View mView = null;

    // The width and height of the View that this object should correspond to.
    private int mViewWidth;
    private int mViewHeight;

    // true indicates that the origin of the Translation axis is at the upper right of the page.
    private boolean mIsPageOriginUpperRight = false;

    public LinkHighlightArea(Sheet sheet, int index, Path region, int viewWidth, int viewHeight, float sheetDensity) {
        // Null directions leave the page origin at the upper left.
        this(sheet, index, region, viewWidth, viewHeight, null, null, sheetDensity);
    }

    public LinkHighlightArea(
            Sheet sheet, int index, Path region,
            int viewWidth, int viewHeight, PageProgressionDirection direction, PageView.ScrollDirection scrollDirection) {
        // A density of 1.0 leaves dp values unscaled.
        this(sheet, index, region, viewWidth, viewHeight, direction, scrollDirection, 1.0f);
    }

    public LinkHighlightArea(Sheet sheet, int index, Path region,
                             int viewWidth, int viewHeight,
                             PageProgressionDirection direction, PageView.ScrollDirection scrollDirection,
                             float sheetDensity) {
        Log.d(TAG + "::LinkHighlightArea()");
        // This overwrites the density shared by all instances, so every instance scales with the
        // value passed to the most recent constructor.
        mSheetDensity = sheetDensity;

        // Set PageBounds and LinkRect

        // Bounds of the link path, clipped to the page area converted from dp to px.
        RectF pageBounds = scaleDpToPx(sheet.getDrawBounds());
        Region region2 = new Region();
        // Clipping to the page keeps the bounds inside the page. A path lying fully outside yields
        // empty bounds and a 0x0 link rect.
        region2.setPath(region, new Region(0, 0, (int) pageBounds.width(), (int) pageBounds.height()));
        mPageBounds = region2.getBounds();
        mLinkRect = new Rect(0, 0, mPageBounds.width(), mPageBounds.height());

        // With right-to-left progression and horizontal scrolling the page origin is at the upper right.
        if ((direction == PageProgressionDirection.RIGHT_TO_LEFT)
                && (scrollDirection == PageView.ScrollDirection.HORIZONTAL)) {
            mIsPageOriginUpperRight = true;
        }
        // Both global rects are fixed here; later changes to the sheet's scroll offsets are not
        // reflected.
        mGlobalRect = computeGlobalRect(sheet, mPageBounds, mIsPageOriginUpperRight);

        mGlobalPageRect = computeGlobalRect(sheet, new Rect(0, 0, (int) pageBounds.width(), (int) pageBounds.height()), mIsPageOriginUpperRight);
        mStatus = Status.INITIALIZED;

        mMaxPageNo = sheet.getMaxPageNo();
        mMinPageNo = sheet.getMinPageNo();

        mViewWidth  = viewWidth;
        mViewHeight = viewHeight;
        // This uses the sheet's max page number, so areas on one sheet differ only by index.
        mLinkID = createLinkID(sheet.getMaxPageNo(), index);

        Log.d(TAG + " mLinkID = " + mLinkID);
    }

    /**
     * Identifier for LinkHighlight areas
     * @param maxPageNo The page number to which this LinkHighlightArea belongs
     * @param linkIndex Index associated with LinkHighlightArea
     * @return Identifier of the form "maxPageNo:linkIndex"
     */
    private static String createLinkID(int maxPageNo, int linkIndex){
        // Example: max page 12 and index 3 give "12:3".
        return Integer.toString(maxPageNo) + ":" + linkIndex;
    }

    /**
     * Calculate a rectangle in the global coordinates of the sheet.
     * @param sheet          The sheet
     * @param rect           A rectangle relative to the page of the sheet.
     * @param pageUpperRight If true, the rectangle is mirrored along the x-axis of the sheet, keeping its width and height.
     * @return The rectangle offset by the scroll offsets of the sheet.
     */
    private static RectF computeGlobalRect(Sheet sheet, Rect rect, boolean pageUpperRight) {
        RectF result;
        if(pageUpperRight){
            // The rect is mirrored against the full sheet width. For example, with width 1000 px,
            // a link spanning 100..300 becomes 700..900.
            SizeF sheetSize = scaleDpToPx(sheet.getSize());
            result = new RectF(sheetSize.getWidth() - rect.right, rect.top,
                    sheetSize.getWidth() - rect.left, rect.bottom);
        }else{
            result = new RectF(rect);
        }
        // Scroll offsets are added to px values as they are, so they must already be in px.
        result.offset(sheet.getHorizontalScrollOffset(), sheet.getVerticalScrollOffset());
        return result;
    }

    /**
     * Scale a rectangle by the sheet density.
     * @param rect Original
     * @return The scaled rectangle, or null if rect is null.
     */
    private RectF scaleDpToPx(RectF rect) {
        if(rect == null){
            return null;
        }
        return new RectF(rect.left * mSheetDensity, rect.top * mSheetDensity, rect.right * mSheetDensity, rect.bottom * mSheetDensity);
    }

    /**
     * Scale a size by the sheet density.
     * @param sizeF Original
     * @return The scaled size, or null if sizeF is null.
     */
    private static SizeF scaleDpToPx(SizeF sizeF) {
        if(sizeF == null){
            return null;
        }
        return new SizeF(sizeF.getWidth() * mSheetDensity, sizeF.getHeight() * mSheetDensity);
    }

    // Calculate the overlap between mGlobalRect and region.
    // If the overlap area is at least the area of the link multiplied by OVERLAP_RATIO, this object is judged as intersecting.
    public boolean intersectsLinkHighlightArea(RectF region) {
        // the intersection is not empty.
        RectF globalRect = new RectF(mGlobalRect);
        // intersect shrinks the copy to the overlap and leaves it unchanged when there is none.
        // Copying keeps mGlobalRect intact.
        if (globalRect.intersect(region)) {
            // Area of the link and of the overlapping region.
            float regionArea = mPageBounds.width() * mPageBounds.height();
            float intersectArea = globalRect.width() * globalRect.height();
            // Example: a 200x50 px link at ratio 0.1 needs at least 1000 px² of overlap.
            if (regionArea * OVERLAP_RATIO <= intersectArea)
                return true;
        }
        return false;
    }

    public boolean intersectsPage(RectF pageRegion) {
        // Any overlap counts here, with no ratio. Rects that only touch at an edge do not count.
        return RectF.intersects(mGlobalPageRect, pageRegion);
    }

    public void setTranslation(RectF region) {
        // Does nothing until setView has supplied a view.
        if (mView != null) {
            RectF globalRect;
            if (mIsPageOriginUpperRight) {
                // If the origin of Translation is at the upper right of the rectangle.
                globalRect = new RectF(mGlobalRect);
                // Shift into coordinates relative to the visible region's top-left corner.
                globalRect.offset(-region.left, -region.top);
                // X is measured from the view's right edge. For example, view width 1080 with the
                // link's right edge at 900 gives 180.
                mView.setTranslationX(mViewWidth - globalRect.right);
            } else {
                globalRect = new RectF(mGlobalRect);
                globalRect.offset(-region.left, -region.top);
                mView.setTranslationX(globalRect.left);
            }
            mView.setTranslationY(globalRect.top);
        }
    }

    public boolean isValidViewSize(int viewWidth, int viewHeight) {
        // setTranslation mirrors against the stored width, so a different view size makes the
        // stored geometry stale.
        return ((mViewWidth == viewWidth) && (mViewHeight == viewHeight));
    }

    public void setView(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    public String getLinkID() {
        return mLinkID;
    }

    public Rect getLinkRect() {
        return mLinkRect;
    }

    public void setStatus(Status status) {
        // Transitions are logged but not checked; any status may follow any other.
        Log.d(TAG + "::setStatus() " + mLinkID + ":[" + mStatus + " -> " + status + "]");
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getMaxPageNo() {
        return mMaxPageNo;
    }
    public int getMinPageNo() {
        return mMinPageNo;
    }
}
