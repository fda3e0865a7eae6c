package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * What a page shows while its content is not drawn: a background color and a drawable centered
 * on it at its own size (made smaller if the page is).
 */
public final class LoadingImage {
    public static final class Builder {
        public int backgroundColor;
        public Drawable drawable;

        public LoadingImage build() {
            // A copy made from the constant state gets its own bounds; a drawable without one is
            // used as given.
            return new LoadingImage(backgroundColor, drawable == null ? null : drawable.getConstantState() == null
                    ? drawable : drawable.getConstantState().newDrawable());
        }
    }

    private final int mBackgroundColor;
    private final Drawable mDrawable;

    private LoadingImage(int backgroundColor, Drawable drawable) {
        mBackgroundColor = backgroundColor;
        mDrawable = drawable;
    }

    public void draw(Canvas canvas, Rect bounds) {
        if (mBackgroundColor != 0) {
            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawColor(mBackgroundColor);
            canvas.restore();
        }
        if (mDrawable == null) {
            return;
        }
        // A drawable with no intrinsic size (-1, as for plain colors) takes the page's size.
        int width = mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : bounds.width();
        int height = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : bounds.height();
        // Never enlarged: a 200 x 100 drawable on a 150-wide page scales by 0.75 to 150 x 75.
        float scale = Math.min(1f, Math.min((float) bounds.width() / width, (float) bounds.height() / height));
        width = Math.round(width * scale);
        height = Math.round(height * scale);
        int left = bounds.centerX() - width / 2;
        int top = bounds.centerY() - height / 2;
        // Bounds and draw happen under one lock, so a concurrent draw can't move the drawable in
        // between.
        synchronized (mDrawable) {
            mDrawable.setBounds(left, top, left + width, top + height);
            mDrawable.draw(canvas);
        }
    }
}
