package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.os.SystemClock;

import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.util.epub.PageProgressionDirection;

/**
 * The page curl of the novel view: the page is turned around a vertical fold that follows the
 * finger (or an animation), showing the back of the page and the neighbouring sheet under it.
 * The current and the neighbouring sheets are taken as bitmaps when the curl starts.
 */
public class CurlView {
    public interface Callback {
        void curlViewNeedsInvalidate();

        RenderedSheet getCurrentSheet();

        RenderedSheet getNextSheet();

        RenderedSheet getPreviousSheet();

        /** A bitmap of the view's size to draw a sheet into. */
        Bitmap obtainBitmap();

        /** Where the neighbouring sheet lies in a view of the size. */
        Rect computeNeighborPageBounds(LogicalDirection direction, int width, int height);

        void onCurlStartFailure(LogicalDirection direction);

        /** The page was turned towards the side: the view shows the sheet on that side. */
        void onCurlEnd(PhysicalDirection direction);
    }

    /**
     * In milliseconds, measured on the SystemClock.uptimeMillis clock.
     */
    private static final int ANIMATION_DURATION = 400;
    /**
     * Scaled by density to get pixels; for example, 8 dip is 16 px at density 2.
     */
    private static final float SHADOW_WIDTH_DIP = 8.0f;

    private final Callback mCallback;
    private final float mDensity;
    private final Paint mBackPaint = new Paint();
    private final Paint mShadowPaint = new Paint();
    private AdvertisementManager mAdvertisementManager = null;
    private PageProgressionDirection mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * True from a successful start until reset. mFront and mBehind are non-null exactly while this
     * is true.
     */
    private boolean mActive = false;
    /**
     * True from a down event while idle until the gesture ends or its curl fails to start.
     */
    private boolean mTracking = false;
    /**
     * The edge being lifted: RIGHT is pulled by dragging leftwards, LEFT by dragging rightwards.
     */
    private PhysicalDirection mSide = null;
    private float mDownX;
    private float mTouchX;
    private boolean mAnimating = false;
    private float mAnimationFrom;
    private float mAnimationTo;
    private long mAnimationStart;
    private Bitmap mFront = null;
    private Bitmap mBehind = null;

    public CurlView(Callback callback, float density) {
        mCallback = callback;
        mDensity = density;
        mBackPaint.setColor(Color.argb(160, 255, 255, 255));
        mShadowPaint.setColor(Color.argb(64, 0, 0, 0));
    }

    public boolean isActive() {
        return mActive;
    }

    public void setPageProgressionDirection(PageProgressionDirection direction) {
        mPageProgressionDirection = direction;
    }

    public void setAdvertisementManager(AdvertisementManager advertisementManager) {
        mAdvertisementManager = advertisementManager;
    }

    public void viewChanged(int width, int height) {
        // Reset first, so no snapshot taken at the old size survives.
        reset();
        mWidth = width;
        mHeight = height;
    }

    public void onPause() {
        // Drops the bitmaps and stops any curl; a turn in progress is not reported.
        reset();
    }

    public void onResume() {
    }

    public void reset() {
        mAnimating = false;
        mActive = false;
        mTracking = false;
        mSide = null;
        mFront = null;
        mBehind = null;
    }

    /** Takes the sheets for a curl towards the side; false (and the failure told) if the neighbour is missing. */
    private boolean start(PhysicalDirection side) {
        // Which neighbour the side means depends on the page progression direction.
        LogicalDirection direction = mPageProgressionDirection.toLogicalDirection(side);
        RenderedSheet current = mCallback.getCurrentSheet();
        RenderedSheet neighbor = direction == LogicalDirection.FORWARD ? mCallback.getNextSheet() : mCallback.getPreviousSheet();
        // The size is zero before the first viewChanged call. Every failed start is reported.
        if (current == null || neighbor == null || mWidth <= 0 || mHeight <= 0) {
            mCallback.onCurlStartFailure(direction);
            return false;
        }
        // The current sheet is centred; the neighbour is placed where the callback puts it.
        mFront = snapshot(current, null);
        mBehind = snapshot(neighbor, mCallback.computeNeighborPageBounds(direction, mWidth, mHeight));
        mSide = side;
        mActive = true;
        return true;
    }

    private Bitmap snapshot(RenderedSheet sheet, Rect bounds) {
        Bitmap bitmap = mCallback.obtainBitmap();
        // Cleared to transparent before drawing, so nothing from earlier drawing shows through.
        bitmap.eraseColor(Color.TRANSPARENT);
        if (mAdvertisementManager != null && mAdvertisementManager.getAdvertisement(sheet.minPageNo) != null) {
            // the advertisement's own view stands for the page
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        // Centring example: a 600 px wide image in a 720 px wide view starts at x = 60.
        float left = bounds != null ? bounds.left : (mWidth - sheet.sheetImage.getSize().getWidth()) / 2f;
        float top = bounds != null ? bounds.top : (mHeight - sheet.sheetImage.getSize().getHeight()) / 2f;
        sheet.sheetImage.draw(canvas, left, top, null);
        return bitmap;
    }

    /** The finger position at which the page is fully turned. */
    private float turnedX() {
        // Beyond the far edge: for RIGHT, x = -width puts the fold at 0; for LEFT, x = 2 * width
        // puts it at width. Either way no front is left.
        return mSide == PhysicalDirection.RIGHT ? -mWidth : 2 * mWidth;
    }

    private float restX() {
        // The grabbed edge: here the fold lies on the edge itself, so the page is flat.
        return mSide == PhysicalDirection.RIGHT ? mWidth : 0;
    }

    /** Turns the page towards the direction with an animation. */
    public boolean doCurl(LogicalDirection direction) {
        // Ignored while a curl is active. A failed start has already been reported by start.
        if (mActive || !start(mPageProgressionDirection.toPhysicalDirection(direction))) {
            return false;
        }
        // Starts from the flat position, as if the edge had been grabbed exactly.
        mTouchX = restX();
        animateTo(turnedX());
        return true;
    }

    private void animateTo(float x) {
        mAnimating = true;
        // Animates from the current position, so a released drag carries on from where the finger
        // left it.
        mAnimationFrom = mTouchX;
        mAnimationTo = x;
        mAnimationStart = SystemClock.uptimeMillis();
        mCallback.curlViewNeedsInvalidate();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A down event during an active curl, such as mid-animation, starts no tracking.
            if (!mActive) {
                mDownX = event.getX();
                mTracking = true;
            }
            // Every event is consumed, whether or not it leads to a curl.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mTracking) {
                return true;
            }
            if (!mActive) {
                float dx = event.getX() - mDownX;
                // A move of less than 8 dip (16 px at density 2) does not count as a drag yet.
                if (Math.abs(dx) < 8 * mDensity) {
                    return true;
                }
                if (!start(dx < 0 ? PhysicalDirection.RIGHT : PhysicalDirection.LEFT)) {
                    // Tracking stops for the rest of this gesture; start has already reported the
                    // failure.
                    mTracking = false;
                    return true;
                }
            }
            mTouchX = event.getX();
            mCallback.curlViewNeedsInvalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Settles only a curl that this drag started; an animation already running is left to
            // finish.
            if (mActive && mTracking && !mAnimating) {
                // Counts as turned once the finger is past the middle; for RIGHT in a 720 px view,
                // that means x < 360.
                boolean turned = mSide == PhysicalDirection.RIGHT ? mTouchX < mWidth / 2f : mTouchX > mWidth / 2f;
                // A cancelled gesture always springs back to rest.
                animateTo(turned && event.getActionMasked() == MotionEvent.ACTION_UP ? turnedX() : restX());
            }
            mTracking = false;
            return true;
        default:
            return true;
        }
    }

    /** Draws the curl (advancing its animation). */
    public void redraw(Canvas canvas) {
        if (!mActive) {
            return;
        }
        if (mAnimating) {
            // t runs from 0 to 1 over ANIMATION_DURATION.
            float t = (SystemClock.uptimeMillis() - mAnimationStart) / (float) ANIMATION_DURATION;
            if (t >= 1) {
                // The last frame takes the final position and draws nothing; finishAnimation
                // invalidates again.
                mTouchX = mAnimationTo;
                finishAnimation();
                return;
            }
            // Ease-out curve: at t = 0.5 it has covered 0.75 of the distance.
            float eased = 1 - (1 - t) * (1 - t);
            mTouchX = mAnimationFrom + (mAnimationTo - mAnimationFrom) * eased;
            // Keeps requesting frames until the animation ends.
            mCallback.curlViewNeedsInvalidate();
        }
        boolean right = mSide == PhysicalDirection.RIGHT;
        // The fold lies halfway between the finger and the grabbed edge; for RIGHT in a 720 px
        // view, a finger at 240 puts the fold at 480.
        float fold = right ? (mTouchX + mWidth) / 2 : mTouchX / 2;
        fold = Math.max(0, Math.min(mWidth, fold));
        // The lifted back reaches as far past the fold as the fold is from the grabbed edge; a
        // fold at 480 gives a back edge at 240 for RIGHT.
        float backEdge = Math.max(0, Math.min(mWidth, 2 * fold - (right ? mWidth : 0)));

        canvas.save();
        // The front sheet stays on the side of the fold away from the grabbed edge; the sheet
        // behind fills the rest.
        canvas.clipRect(right ? 0 : fold, 0, right ? fold : mWidth, mHeight);
        canvas.drawBitmap(mFront, 0, 0, null);
        canvas.restore();

        canvas.save();
        canvas.clipRect(right ? fold : 0, 0, right ? mWidth : fold, mHeight);
        canvas.drawBitmap(mBehind, 0, 0, null);
        canvas.restore();

        // the back of the turned part, mirrored at the fold
        canvas.save();
        canvas.clipRect(Math.min(backEdge, fold), 0, Math.max(backEdge, fold), mHeight);
        // Mirrors about x = fold: any x maps to 2 * fold - x.
        canvas.translate(2 * fold, 0);
        canvas.scale(-1, 1);
        canvas.drawBitmap(mFront, 0, 0, null);
        canvas.restore();
        // Lightens the mirrored back with the translucent white of mBackPaint.
        canvas.drawRect(Math.min(backEdge, fold), 0, Math.max(backEdge, fold), mHeight, mBackPaint);

        float shadow = SHADOW_WIDTH_DIP * mDensity;
        // The shadow falls on the sheet behind, next to the fold.
        canvas.drawRect(right ? fold : fold - shadow, 0, right ? fold + shadow : fold, mHeight, mShadowPaint);
    }

    private void finishAnimation() {
        // Kept here because reset clears mSide.
        PhysicalDirection side = mSide;
        // Landing within a pixel of the turned position counts as turned; returning to rest is not
        // reported.
        boolean turned = Math.abs(mTouchX - turnedX()) < 1;
        // Reset runs before the callback, so the callback sees an idle curl view and may start
        // another curl.
        reset();
        if (turned) {
            mCallback.onCurlEnd(side);
        }
        mCallback.curlViewNeedsInvalidate();
    }
}
