package com.talbeza.android.nfbookreader.rendering;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.TextAndIndex;

/**
 * What the view shows at once: one page, or two facing pages of a spread. Its size and page
 * bounds are in layout units (dp when the layout is scaled to the density). In the continuous
 * (comic) layout the sheets are placed one after another; the scroll offsets are the position
 * of the sheet's top-left corner there.
 * <p>
 * To be drawn or asked about its content a sheet has to be loaded: {@link #lockState()} gives
 * its loaded {@link State}, which is given back with {@link State#unlock()}.
 */
public abstract class Sheet {
    /**
     * Offsets are 0 until setScrollOffset places the sheet.
     */
    private int mHorizontalScrollOffset = 0;
    private int mVerticalScrollOffset = 0;

    public abstract int getMinPageNo();

    public abstract int getMaxPageNo();

    /**
     * Final, both ends inclusive.
     */
    public final boolean containsPageNo(int pageNo) {
        return getMinPageNo() <= pageNo && pageNo <= getMaxPageNo();
    }

    public abstract SizeF getSize();

    /** The part of the sheet the pages are drawn in; the whole sheet unless overridden. */
    public RectF getDrawBounds() {
        // The whole sheet, starting at its origin.
        return getSize().toRectF();
    }

    public int getHorizontalScrollOffset() {
        return mHorizontalScrollOffset;
    }

    public int getVerticalScrollOffset() {
        return mVerticalScrollOffset;
    }

    public void setScrollOffset(int horizontalScrollOffset, int verticalScrollOffset) {
        mHorizontalScrollOffset = horizontalScrollOffset;
        mVerticalScrollOffset = verticalScrollOffset;
    }

    /** Told when this sheet becomes the current one (it may load first). */
    public void setCurrent() {
    }

    /** The outline of the link at the point (sheet coordinates), or null. */
    public Path getLinkHighlightPath(PointF point) {
        return null;
    }

    /** The link at the point (sheet coordinates), or null. */
    public LinkTarget getLinkTarget(PointF point) {
        return null;
    }

    /** Loads the sheet if needed (blocking) and locks it; null if it cannot be loaded. */
    public abstract State lockState();

    /**
     * A loaded sheet: draws itself and answers about its content. Points are in sheet
     * coordinates. The queries answer null (or do nothing) unless the content supports them.
     */
    public abstract class State {
        /**
         * State is an inner class, so a state always belongs to the sheet that made it.
         */
        public Sheet getSheet() {
            return Sheet.this;
        }

        /** Bounds of each page in the sheet, from the min page to the max page. */
        public abstract Rect[] getPageBounds();

        /** Draws the sheet with its top-left corner at the canvas origin, scaled by scale. */
        public abstract DrawResult draw(Canvas canvas, float scale, ImageQuality quality, boolean drawGutter);

        public void unlock() {
        }

        public ScaleSetting getScaleSetting() {
            // null means the content gives no scaling limits.
            return null;
        }

        /** An ActivityInfo.SCREEN_ORIENTATION_* value the sheet prefers. */
        public int getPreferredOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        public ScalingMethod getScalingMethod() {
            // Sheets that do not override this use PLAIN.
            return ScalingMethod.PLAIN;
        }

        /** The page drawn to fit in size, keeping its aspect ratio. */
        public Bitmap createPageThumbnail(int pageNo, Size2D size) {
            // This is the outer sheet's page range.
            if (!containsPageNo(pageNo)) {
                return null;
            }
            Rect page = getPageBounds()[pageNo - getMinPageNo()];
            // Empty bounds give null. This also keeps the scale below from dividing by zero.
            if (page.isEmpty()) {
                return null;
            }
            // Fit scale keeping the aspect ratio. A 600x800 page in 300x300 gives min(0.5, 0.375)
            // = 0.375, so 225x300.
            float scale = Math.min((float) size.getWidth() / page.width(), (float) size.getHeight() / page.height());
            Bitmap bitmap = BitmapAllocator.allocate(new Size2D(
                    Math.max(1, Math.round(page.width() * scale)), Math.max(1, Math.round(page.height() * scale))));
            Canvas canvas = new Canvas(bitmap);
            // Moves the page's top-left corner to the bitmap origin, with the offset scaled like
            // the drawing.
            canvas.translate(-page.left * scale, -page.top * scale);
            // No gutter, so the thumbnail shows only the page.
            draw(canvas, scale, ImageQuality.GOOD, false);
            return bitmap;
        }

        /** The outlines of all the links of the sheet, or null. */
        public Path[] getAllLinkHighlightPaths() {
            return null;
        }

        public LinkTarget getImageTarget(PointF point) {
            return null;
        }

        public String getClassAttrOfSpan(PointF point) {
            return null;
        }

        public int[] getAozoraTextPositionInfo(PointF point) {
            return null;
        }

        public TextAndIndex getTextAroundPoint(PointF point) {
            return null;
        }

        /** The captioned page reference at the point, or of the sheet when point is null. */
        public Index getCaptionedPageReference(PointF point) {
            return null;
        }

        public String getText(int pageNo) {
            return null;
        }

        public void handleRelocatedMotionEvent(RelocatedMotionEvent event) {
        }

        public boolean startSelection(PointF point) {
            return false;
        }

        /** The new selection, or null when it did not change. */
        public SelectionListener.SelectionState handleSelectionTouchEvent(SelectionMotionEvent event) {
            return null;
        }

        /** Ends the selection and returns its text. */
        public String endSelection() {
            return null;
        }

        public void addHighlightFromCurrentSelection(String memo, int color) {
        }
    }
}
