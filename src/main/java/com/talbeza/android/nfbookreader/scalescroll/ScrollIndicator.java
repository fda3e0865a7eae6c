package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.StaticConfig;

/**
 * Shows that the current sheet is larger than the view: the horizontal indicator at the bottom
 * and the vertical one at the right edge, for a while after a new sheet is shown, then fading
 * out (StaticConfig.INDICATOR_* times).
 */
public final class ScrollIndicator {
    private Drawable mHorizontalScrollIndicator = null;
    private Drawable mVerticalScrollIndicator = null;
    private Size2D mViewSize = new Size2D(0, 0);
    private Size2D mSheetSize = new Size2D(0, 0);
    private Object mSheetID = null;
    private long mShownAt = 0;

    public Drawable getHorizontalScrollIndicator() {
        return mHorizontalScrollIndicator;
    }

    public void setHorizontalScrollIndicator(Drawable drawable) {
        mHorizontalScrollIndicator = drawable;
    }

    public Drawable getVerticalScrollIndicator() {
        return mVerticalScrollIndicator;
    }

    public void setVerticalScrollIndicator(Drawable drawable) {
        mVerticalScrollIndicator = drawable;
    }

    public void setViewSize(Size2D viewSize) {
        mViewSize = viewSize;
    }

    public void setSheetSize(Size2D sheetSize) {
        mSheetSize = sheetSize;
    }

    /** A new sheet is shown: the indicators show again. */
    public void setSheetID(Object sheetID) {
        // IDs are compared by identity, so only a different object restarts the timer.
        if (sheetID != mSheetID) {
            mSheetID = sheetID;
            mShownAt = SystemClock.uptimeMillis();
        }
    }

    private int currentAlpha() {
        // The alpha fades in linearly, stays at 255 through the visible time, then fades out
        // linearly to 0. For example, with a 200 ms fade-in and 50 ms elapsed, the alpha is 63.
        long elapsed = SystemClock.uptimeMillis() - mShownAt;
        if (elapsed < StaticConfig.INDICATOR_FADEIN_TIME) {
            // Math.max(1, …) keeps a zero duration from dividing by zero.
            return (int) (255 * elapsed / Math.max(1, StaticConfig.INDICATOR_FADEIN_TIME));
        }
        elapsed -= StaticConfig.INDICATOR_FADEIN_TIME + StaticConfig.INDICATOR_VISIBLE_TIME;
        if (elapsed <= 0) {
            return 255;
        }
        return Math.max(0, 255 - (int) (255 * elapsed / Math.max(1, StaticConfig.INDICATOR_FADEOUT_TIME)));
    }

    public void draw(Canvas canvas) {
        if (mSheetID == null) {
            return;
        }
        int alpha = currentAlpha();
        // Once the indicator has faded out, nothing is drawn, so invalidateSelf is no longer
        // called and the redraws stop.
        if (alpha <= 0) {
            return;
        }
        int width = mViewSize.getWidth();
        int height = mViewSize.getHeight();
        Drawable horizontal = mHorizontalScrollIndicator;
        // An indicator is shown only along an axis where the sheet is larger than the view.
        if (horizontal != null && mSheetSize.getWidth() > width) {
            int w = horizontal.getIntrinsicWidth();
            int h = horizontal.getIntrinsicHeight();
            // The horizontal indicator is centred on the bottom edge. The vertical one is centred
            // on the right edge.
            horizontal.setBounds((width - w) / 2, height - h, (width + w) / 2, height);
            drawWithAlpha(canvas, horizontal, alpha);
        }
        Drawable vertical = mVerticalScrollIndicator;
        if (vertical != null && mSheetSize.getHeight() > height) {
            int w = vertical.getIntrinsicWidth();
            int h = vertical.getIntrinsicHeight();
            vertical.setBounds(width - w, (height - h) / 2, width, (height + h) / 2);
            drawWithAlpha(canvas, vertical, alpha);
        }
    }

    private static void drawWithAlpha(Canvas canvas, Drawable drawable, int alpha) {
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        // keeps the view (the drawable's callback) redrawing until the indicator has faded out
        drawable.invalidateSelf();
    }
}
