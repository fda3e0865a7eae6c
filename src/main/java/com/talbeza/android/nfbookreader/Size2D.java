package com.talbeza.android.nfbookreader;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Immutable integer size (width x height).
 */
public final class Size2D {
    private final int mWidth;
    private final int mHeight;

    public Size2D(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Rect toRect() {
        return new Rect(0, 0, mWidth, mHeight);
    }

    public RectF toRectF() {
        return new RectF(0, 0, mWidth, mHeight);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(o instanceof Size2D)) {
            return false;
        }
        Size2D other = (Size2D) o;
        return mWidth == other.mWidth && mHeight == other.mHeight;
    }

    @Override
    public int hashCode() {
        // Example: 3x4 hashes to 3 * 31 + 4 = 97; equal sizes always hash alike.
        return mWidth * 31 + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
