package com.talbeza.android.nfbookreader;

import android.graphics.RectF;

/**
 * Immutable floating point size (width x height).
 */
public final class SizeF {
    private final float mWidth;
    private final float mHeight;

    public SizeF(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /** Rounds to whole pixels. */
    public Size2D toSize2D() {
        // Math.round rounds halves up: 2.5 becomes 3 and -2.5 becomes -2.
        return new Size2D(Math.round(mWidth), Math.round(mHeight));
    }

    public RectF toRectF() {
        return new RectF(0, 0, mWidth, mHeight);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SizeF)) {
            return false;
        }
        SizeF other = (SizeF) o;
        return mWidth == other.mWidth && mHeight == other.mHeight;
    }

    @Override
    public int hashCode() {
        // Built from the raw bits of each float, width bits times 31 plus height bits.
        return Float.floatToIntBits(mWidth) * 31 + Float.floatToIntBits(mHeight);
    }
}
