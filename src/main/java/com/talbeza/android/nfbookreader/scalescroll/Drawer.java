package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.AdvertisementManager;
import com.talbeza.android.nfbookreader.SelectionHandle;
import com.talbeza.android.nfbookreader.SelectionHandleParameters;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;

/**
 * Draws the novel view's sheets where the {@link SheetPlacer} puts them: the current sheet
 * with its zoomed images, link highlight, selection handles and scaling frame; its neighbours;
 * the space between them.
 */
public final class Drawer {
    private final Canvas mCanvas;
    private RenderedSheet mPreviousSheet;
    private RenderedSheet mCurrentSheet;
    private RenderedSheet mNextSheet;
    private Iterable<RenderedSheet> mScaledSheets;
    private Paint mSheetPaint;
    private Paint mIntersheetSpacePaint;
    private Paint mScalingFramePaint;
    private Path mHighlightPath;
    private Paint mHighlightPaint;
    private SelectionHandle mStartSelectionHandle;
    private SelectionHandle mEndSelectionHandle;
    private RectF mStartSelectionPosition;
    private RectF mEndSelectionPosition;
    private SelectionHandleParameters mStartSelectionParameters;
    private SelectionHandleParameters mEndSelectionParameters;
    private AdvertisementManager mAdvertisementManager;

    public Drawer(Canvas canvas) {
        mCanvas = canvas;
    }

    public void setPreviousSheet(RenderedSheet sheet) {
        mPreviousSheet = sheet;
    }

    public void setCurrentSheet(RenderedSheet sheet) {
        mCurrentSheet = sheet;
    }

    public void setNextSheet(RenderedSheet sheet) {
        mNextSheet = sheet;
    }

    /** Zoomed images of parts of the current sheet, drawn over it; null for none. */
    public void setScaledSheets(Iterable<RenderedSheet> sheets) {
        mScaledSheets = sheets;
    }

    public void setSheetPaint(Paint paint) {
        mSheetPaint = paint;
    }

    public void setIntersheetSpacePaint(Paint paint) {
        mIntersheetSpacePaint = paint;
    }

    public void setScalingFramePaint(Paint paint) {
        mScalingFramePaint = paint;
    }

    public void setHighlightPath(Path path) {
        mHighlightPath = path;
    }

    public void setHighlightPaint(Paint paint) {
        mHighlightPaint = paint;
    }

    public void setStartSelectionHandle(SelectionHandle handle) {
        mStartSelectionHandle = handle;
    }

    public void setEndSelectionHandle(SelectionHandle handle) {
        mEndSelectionHandle = handle;
    }

    public void setStartSelectionPosition(RectF position) {
        mStartSelectionPosition = position;
    }

    public void setEndSelectionPosition(RectF position) {
        mEndSelectionPosition = position;
    }

    public void setStartSelectionParameters(SelectionHandleParameters parameters) {
        mStartSelectionParameters = parameters;
    }

    public void setEndSelectionParameters(SelectionHandleParameters parameters) {
        mEndSelectionParameters = parameters;
    }

    public void setAdvertisementManager(AdvertisementManager advertisementManager) {
        mAdvertisementManager = advertisementManager;
    }

    RenderedSheet getPreviousSheet() {
        return mPreviousSheet;
    }

    RenderedSheet getCurrentSheet() {
        return mCurrentSheet;
    }

    RenderedSheet getNextSheet() {
        return mNextSheet;
    }

    /**
     * Nothing is drawn when no paint is set or the rect is empty, as with zero intersheet space.
     */
    void drawIntersheetSpace(RectF rect) {
        if (mIntersheetSpacePaint != null && !rect.isEmpty()) {
            mCanvas.drawRect(rect, mIntersheetSpacePaint);
        }
    }

    /** Draws the sheet with its top-left corner at (left, top) of the view, zoomed by scale. */
    void drawSheet(RenderedSheet sheet, float left, float top, float scale) {
        // A null sheet, such as a missing neighbour, draws nothing.
        if (sheet == null) {
            return;
        }
        boolean current = sheet == mCurrentSheet;
        // The advertisement is looked up by the sheet's first page number.
        AdvertisementManager.Advertisement advertisement =
                mAdvertisementManager == null ? null : mAdvertisementManager.getAdvertisement(sheet.minPageNo);
        if (advertisement != null) {
            if (advertisement.mView != null) {
                // The pivot is at 0,0 so the view scales from its top-left, matching how the
                // canvas moves the sheet to (left, top) and then scales.
                advertisement.mView.setPivotX(0);
                advertisement.mView.setPivotY(0);
                advertisement.mView.setScaleX(scale);
                advertisement.mView.setScaleY(scale);
                advertisement.mView.setTranslationX(left);
                advertisement.mView.setTranslationY(top);
            }
            // the advertisement's view is shown over the page: nothing to draw on the canvas
            mAdvertisementManager.onDraw(advertisement);
            return;
        }
        // The sheet, its zoomed images and the highlight path are in unscaled sheet coordinates,
        // so they are drawn under this translate and scale.
        mCanvas.save();
        mCanvas.translate(left, top);
        mCanvas.scale(scale, scale);
        sheet.sheetImage.draw(mCanvas, 0, 0, mSheetPaint);
        if (current) {
            if (mScaledSheets != null) {
                for (RenderedSheet scaled : mScaledSheets) {
                    // Only zoomed images of this same sheet (same first page) are laid over it.
                    if (scaled.minPageNo == sheet.minPageNo) {
                        scaled.sheetImage.draw(mCanvas, 0, 0, mSheetPaint);
                    }
                }
            }
            if (mHighlightPath != null && mHighlightPaint != null) {
                mCanvas.drawPath(mHighlightPath, mHighlightPaint);
            }
        }
        // The canvas is restored before drawing the handles and the frame. These are drawn in view
        // coordinates, so they keep their on-screen size at any zoom.
        mCanvas.restore();
        if (!current) {
            return;
        }
        drawSelectionHandle(mStartSelectionHandle, mStartSelectionPosition, mStartSelectionParameters, left, top, scale);
        drawSelectionHandle(mEndSelectionHandle, mEndSelectionPosition, mEndSelectionParameters, left, top, scale);
        // The frame outlines the zoomed sheet. At scale 1 it is not drawn.
        if (scale != 1.0f && mScalingFramePaint != null) {
            RectF frame = sheet.sheetImage.getSize().toRectF();
            frame.set(left, top, left + frame.width() * scale, top + frame.height() * scale);
            mCanvas.drawRect(frame, mScalingFramePaint);
        }
    }

    /** The handle is drawn at the character's rectangle moved to view coordinates. */
    private void drawSelectionHandle(SelectionHandle handle, RectF position, SelectionHandleParameters parameters,
            float left, float top, float scale) {
        if (handle == null || position == null || parameters == null) {
            return;
        }
        // Sheet coordinates are mapped to the view. For example, left 100, scale 2 and
        // position.left 10 give 120.
        RectF onView = new RectF(left + position.left * scale, top + position.top * scale,
                left + position.right * scale, top + position.bottom * scale);
        handle.draw(mCanvas, new SelectionHandleParameters(onView));
    }
}
