package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;

/**
 * Renders a loaded sheet into a {@link SheetImage}: the whole sheet, or only a viewport of it.
 * The scale is from layout units to image pixels at zoom 1 times the zoom.
 */
public final class SheetImageBuilder {
    private final Sheet mSheet;
    private final Sheet.State mState;
    private float mScale = 1.0f;
    private float mDensity = 1.0f;
    private RectF mViewport = null;
    private BitmapCache mBitmapCache = null;
    private boolean mDrawGutter = false;
    private ImageQuality mImageQuality = ImageQuality.GOOD;

    public SheetImageBuilder(Sheet sheet, Sheet.State state) {
        if (sheet == null || state == null) {
            throw new NullPointerException();
        }
        mSheet = sheet;
        mState = state;
    }

    /** The zoom of the image (1 for the whole sheet fitted to the view). */
    public void setScale(float scale) {
        mScale = scale;
    }

    /** Pixels per layout unit at zoom 1. */
    public void setDensity(float density) {
        mDensity = density;
    }

    /** The part of the sheet to render, in pixels at zoom 1; null for the whole sheet. */
    public void setViewport(RectF viewport) {
        mViewport = viewport;
    }

    public void setBitmapCache(BitmapCache bitmapCache) {
        mBitmapCache = bitmapCache;
    }

    public void setDrawGutter(boolean drawGutter) {
        mDrawGutter = drawGutter;
    }

    public void setImageQuality(ImageQuality imageQuality) {
        mImageQuality = imageQuality;
    }

    public Sheet getSheet() {
        return mSheet;
    }

    public Sheet.State getState() {
        return mState;
    }

    public SheetImage build() {
        SizeF sheetSize = mSheet.getSize();
        // Sheet size in pixels at zoom 1 is layout units times density, rounded. For example,
        // 400.3 units at density 2 gives 801.
        Size2D size = new Size2D(Math.round(sheetSize.getWidth() * mDensity), Math.round(sheetSize.getHeight() * mDensity));
        RectF viewport = mViewport != null ? new RectF(mViewport) : size.toRectF();
        // A viewport outside the sheet becomes empty, which still yields a 1×1 bitmap below.
        if (!viewport.intersect(size.toRectF())) {
            viewport = new RectF(0, 0, 0, 0);
        }
        // Bitmap pixels are viewport pixels times the zoom. For example, a 500×400 viewport at
        // scale 2 gives 1000×800.
        Size2D bitmapSize = new Size2D(Math.max(1, Math.round(viewport.width() * mScale)),
                Math.max(1, Math.round(viewport.height() * mScale)));
        Bitmap bitmap = mBitmapCache != null ? mBitmapCache.allocate(bitmapSize) : BitmapAllocator.allocate(bitmapSize);
        // The bitmap is cleared so that areas the sheet does not cover stay transparent, whatever
        // the bitmap held before.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        // The allocated bitmap may be wider than requested, so the drawing is scaled up to fill
        // its width.
        float bitmapScale = (float) bitmap.getWidth() / bitmapSize.getWidth();
        canvas.scale(bitmapScale, bitmapScale);
        // The viewport is in zoom-1 pixels, so its offset is multiplied by the zoom.
        canvas.translate(-viewport.left * mScale, -viewport.top * mScale);
        mState.draw(canvas, mDensity * mScale, mImageQuality, mDrawGutter);

        Rect[] pageBounds = mState.getPageBounds();
        Rect[] scaledBounds = new Rect[pageBounds.length];
        for (int i = 0; i < pageBounds.length; i++) {
            scaledBounds[i] = new Rect(pageBounds[i]);
            // Page bounds are scaled by density only, giving zoom-1 pixels, the same units as
            // getSize().
            GraphicsUtils.scale(scaledBounds[i], mDensity);
        }
        return new SheetImage(bitmap, size, viewport, scaledBounds,
                Math.round(mSheet.getHorizontalScrollOffset() * mDensity),
                Math.round(mSheet.getVerticalScrollOffset() * mDensity),
                mState.getScalingMethod());
    }
}
