package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The rendered image of a sheet. Its coordinates are those of the sheet at scale 1 (in pixels):
 * {@link #getSize()} is the whole sheet; the bitmap covers the viewport part of it (the whole
 * sheet unless it is a scaled-up image of a part) at its own resolution.
 */
public final class SheetImage {
    private Bitmap mBitmap;
    private final Size2D mSize;
    private final RectF mViewport;
    private final Rect[] mPageBounds;
    private final int mHorizontalScrollOffset;
    private final int mVerticalScrollOffset;
    private final ScalingMethod mScalingMethod;
    private final List<Runnable> mInvalidationListeners = new ArrayList<>();
    private boolean mInvalidated = false;

    SheetImage(Bitmap bitmap, Size2D size, RectF viewport, Rect[] pageBounds, int horizontalScrollOffset,
            int verticalScrollOffset, ScalingMethod scalingMethod) {
        mBitmap = bitmap;
        mSize = size;
        mViewport = viewport;
        mPageBounds = pageBounds;
        mHorizontalScrollOffset = horizontalScrollOffset;
        mVerticalScrollOffset = verticalScrollOffset;
        mScalingMethod = scalingMethod;
    }

    public Size2D getSize() {
        return mSize;
    }

    public Rect[] getPageBounds() {
        return mPageBounds;
    }

    public int getHorizontalScrollOffset() {
        return mHorizontalScrollOffset;
    }

    public int getVerticalScrollOffset() {
        return mVerticalScrollOffset;
    }

    public ScalingMethod getScalingMethod() {
        return mScalingMethod;
    }

    /** Draws the image with the sheet's top-left corner at (x, y). */
    public synchronized void draw(Canvas canvas, float x, float y, Paint paint) {
        // Nothing is drawn once the bitmap has been given up or recycled.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        // The whole bitmap is stretched onto the viewport in sheet coordinates, so a bitmap
        // rendered at zoom 2 is drawn at half its pixel size.
        RectF dst = new RectF(mViewport);
        dst.offset(x, y);
        canvas.drawBitmap(mBitmap, null, dst, paint);
    }

    /** Gives up the bitmap (to be reused) and invalidates the image. */
    public synchronized Bitmap recycle() {
        Bitmap bitmap = mBitmap;
        mBitmap = null;
        // The caller owns the returned bitmap. It is null when the bitmap was already given up.
        invalidate();
        return bitmap;
    }

    /** The listener runs on the executor once the image no longer shows the sheet's content. */
    public synchronized void addInvalidationListener(final Runnable listener, final Executor executor) {
        // Once the image is invalidated, a late listener runs at once, because invalidation never
        // happens a second time.
        if (mInvalidated) {
            executor.execute(listener);
            return;
        }
        mInvalidationListeners.add(new Runnable() {
            @Override
            public void run() {
                executor.execute(listener);
            }
        });
    }

    public void invalidate() {
        List<Runnable> listeners;
        synchronized (this) {
            // Only the first call notifies. Later calls return at once.
            if (mInvalidated) {
                return;
            }
            mInvalidated = true;
            // The listeners are copied and cleared under the lock, then run outside it, so the
            // lock is not held while they execute.
            listeners = new ArrayList<>(mInvalidationListeners);
            mInvalidationListeners.clear();
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
