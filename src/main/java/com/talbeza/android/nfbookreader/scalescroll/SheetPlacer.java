package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.util.epub.PageProgressionDirection;

/**
 * Places the novel view's current sheet in the view: its zoom (scale) and the scroll of the
 * zoomed sheet, and the slide of the sheets along the scroll direction when the view moves to
 * a neighbouring sheet. Handles the drag, fling, pinch and double tap gestures.
 * <p>
 * The scroll is the top-left corner of the view on the zoomed sheet; it is negative (centring)
 * along an axis where the zoomed sheet is smaller than the view. The slide offset moves the
 * sheets along the slide axis; the next sheet lies on the side where the reading goes on.
 */
public class SheetPlacer {
    /**
     * The view side of the placer: it redraws, reports and switches neighbouring sheets, and is
     * told of scroll and scale changes.
     */
    public interface Callback {
        void invalidate();

        boolean neighborSheetExists(LogicalDirection direction);

        /** The neighbouring sheet has slid in: it becomes the current one. */
        void switchSheet(LogicalDirection direction);

        void notifyScrollDirection(PageView.ScrollDirection newDirection, LogicalDirection directionToStart);

        void onDoubleTap(PointF unscaledSheetPoint);

        void onScrollChanged();

        /** The scale changed by a pinch; finished at its end. */
        void onScaleChanged(boolean finished);

        boolean isPinchEnabled();
    }

    /**
     * FLING runs on mFlingScroller. SCROLL and SLIDE run on mAutoScroller: SCROLL drives
     * mScrollX/mScrollY, while SLIDE drives mSlideOffset through the scroller's x only.
     */
    private enum Motion { NONE, FLING, SCROLL, SLIDE }

    private static final int DEFAULT_AUTO_SCROLL_DURATION = 300;

    private final Callback mCallback;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final Scroller mFlingScroller;
    private final Scroller mAutoScroller;
    private final DirectionLocker mDirectionLocker = new DirectionLocker();
    private final int mMinimumFlingVelocity;

    private Size2D mViewSize = new Size2D(0, 0);
    private Size2D mSheetSize = new Size2D(0, 0);
    private float mScale = 1.0f;
    private float mMinClampedScale = 1.0f;
    private float mMaxClampedScale = 4.0f;
    private float mMinDynamicScale = 1.0f;
    private float mMaxDynamicScale = Float.POSITIVE_INFINITY;
    private float mScrollX = 0.0f;
    private float mScrollY = 0.0f;
    private float mSlideOffset = 0.0f;
    private Motion mMotion = Motion.NONE;
    private LogicalDirection mSwitchingDirection = null;
    private boolean mFlung = false;

    private PageProgressionDirection mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
    private PageProgressionDirection mEPUBPageProgressionDirection = null;
    private PageView.ScrollDirection mScrollDirection = null;
    private boolean mFlickSwitchingEnabled = false;
    private boolean mScrollDirectionIsLocked = false;
    private boolean mScrollAnimationEnabled = true;
    private boolean mSheetSwitchByFlingEnabledWhenScalling = false;
    private int mIntersheetSpace = 0;
    private int mAutoScrollDuration = DEFAULT_AUTO_SCROLL_DURATION;
    private float mSheetSwitchThresholdRatio = StaticConfig.SLIDE_PAGE_MOVE_THRESHOLD;
    private PageView.ScaleProgressListener mScalingListener = null;

    public SheetPlacer(Context context, Callback callback) {
        mCallback = callback;
        mFlingScroller = new Scroller(context);
        mAutoScroller = new Scroller(context);
        mMinimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a fling so the finger catches the sheet. An auto scroll or slide
                // keeps running.
                if (mMotion == Motion.FLING) {
                    stopScroll();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While an animated scroll or slide runs, drags are ignored so they do not fight
                // the animation.
                if (mMotion == Motion.SLIDE || mMotion == Motion.SCROLL) {
                    return true;
                }
                // The axis locks on the first movement of a gesture and is unlocked at ACTION_UP
                // or ACTION_CANCEL in onTouchEvent.
                if (mScrollDirectionIsLocked) {
                    mDirectionLocker.lock(distanceX, distanceY);
                    distanceX = mDirectionLocker.filterX(distanceX);
                    distanceY = mDirectionLocker.filterY(distanceY);
                }
                scrollBy(distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // This marks the release as handled by the fling, so onTouchEvent does not settle
                // the slide a second time.
                mFlung = true;
                return fling(velocityX, velocityY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                PointF point = new PointF(e.getX(), e.getY());
                toUnscaledSheetCoordinates(point);
                mCallback.onDoubleTap(point);
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // A pinch abandons any slide, because zooming only applies to the current sheet.
                stopScroll();
                mSlideOffset = 0.0f;
                if (mScalingListener != null) {
                    mScalingListener.onScaleBegin();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // During a pinch the looser of the dynamic and clamped limits applies, and
                // onScaleEnd pulls the scale back into the clamped range. For example, with
                // clamped 1–4 and dynamic minimum 0.5, a pinch can reach 0.5 and then returns to
                // 1. The upper limit never falls below the lower one.
                float lower = Math.min(mMinDynamicScale, mMinClampedScale);
                float upper = Math.max(lower, Math.min(mMaxDynamicScale, mMaxClampedScale));
                float scale = Math.max(lower, Math.min(upper, mScale * detector.getScaleFactor()));
                setScale(scale, new PointF(detector.getFocusX(), detector.getFocusY()));
                mCallback.onScaleChanged(false);
                mCallback.invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                clampScaleAndScroll();
                mCallback.onScaleChanged(true);
                if (mScalingListener != null) {
                    mScalingListener.onScaleEnd();
                }
                mCallback.invalidate();
            }
        });
    }

    // --- geometry

    private boolean isSlideAxisHorizontal() {
        // An explicit scroll direction wins. Otherwise the axis follows the page progression.
        if (mScrollDirection != null) {
            return mScrollDirection == PageView.ScrollDirection.HORIZONTAL;
        }
        return mPageProgressionDirection.isHorizontal();
    }

    /** +1 when the next sheet lies right of (or below) the current one, -1 when left of it. */
    private int forwardSign() {
        // Only right-to-left along a horizontal axis reverses the sign. On a vertical axis,
        // forward is always downward.
        return isSlideAxisHorizontal() && mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT ? -1 : 1;
    }

    private float viewExtent() {
        return isSlideAxisHorizontal() ? mViewSize.getWidth() : mViewSize.getHeight();
    }

    private float currentSlotExtent() {
        float sheet = isSlideAxisHorizontal() ? mSheetSize.getWidth() * mScale : mSheetSize.getHeight() * mScale;
        // A slot is at least one view long. For example, with a 1080 view and an 800 sheet at
        // scale 1, the slot is 1080.
        return Math.max(viewExtent(), sheet);
    }

    private static float clampScrollValue(float scroll, float sheetExtent, float viewExtent) {
        // A negative range centres the sheet. For example, an 800 sheet in a 1080 view gives range
        // −280 and scroll −140. Otherwise the scroll is clamped to 0..range.
        float range = sheetExtent - viewExtent;
        if (range <= 0) {
            return range / 2;
        }
        return Math.max(0, Math.min(range, scroll));
    }

    private void clampScroll() {
        mScrollX = clampScrollValue(mScrollX, mSheetSize.getWidth() * mScale, mViewSize.getWidth());
        mScrollY = clampScrollValue(mScrollY, mSheetSize.getHeight() * mScale, mViewSize.getHeight());
    }

    private PointF currentOrigin() {
        boolean horizontal = isSlideAxisHorizontal();
        // This is the sheet's top-left in view coordinates: the slide offset along the slide axis,
        // minus the scroll.
        return new PointF((horizontal ? mSlideOffset : 0) - mScrollX, (horizontal ? 0 : mSlideOffset) - mScrollY);
    }

    private float axisScroll() {
        return isSlideAxisHorizontal() ? mScrollX : mScrollY;
    }

    /** How far the view can still scroll on the current sheet towards the direction. */
    private float remainingScroll(LogicalDirection direction) {
        boolean horizontal = isSlideAxisHorizontal();
        float range = horizontal ? mSheetSize.getWidth() * mScale - mViewSize.getWidth()
                : mSheetSize.getHeight() * mScale - mViewSize.getHeight();
        if (range <= 0) {
            return 0;
        }
        int sign = (direction == LogicalDirection.FORWARD ? 1 : -1) * forwardSign();
        // For example, with range 500 and scroll 200 on a left-to-right horizontal axis, 300
        // remains forward and 200 backward.
        return sign > 0 ? range - axisScroll() : axisScroll();
    }

    // --- settings

    public void setViewSize(Size2D viewSize) {
        // A size change re-clamps the scroll immediately. The scale is left as it is.
        mViewSize = viewSize;
        clampScroll();
    }

    public void setCurrentSheetSize(Size2D sheetSize) {
        mSheetSize = sheetSize;
        clampScroll();
    }

    public PageProgressionDirection getPageProgressionDirection() {
        return mPageProgressionDirection;
    }

    public void setPageProgressionDirection(PageProgressionDirection direction) {
        mPageProgressionDirection = direction;
    }

    public void setEPUBPageProgressionDirection(PageProgressionDirection direction) {
        mEPUBPageProgressionDirection = direction;
    }

    /** The axis along which the sheets slide; null when they do not slide (page curl). */
    public void setScrollDirection(PageView.ScrollDirection direction) {
        mScrollDirection = direction;
    }

    public void setFlickSwitchingEnabled(boolean enabled) {
        mFlickSwitchingEnabled = enabled;
    }

    public boolean getScrollDirectionIsLocked() {
        return mScrollDirectionIsLocked;
    }

    public void setScrollDirectionIsLocked(boolean locked) {
        mScrollDirectionIsLocked = locked;
    }

    public boolean isScrollAnimationEnabled() {
        return mScrollAnimationEnabled;
    }

    public void setScrollAnimationEnabled(boolean enabled) {
        mScrollAnimationEnabled = enabled;
    }

    public boolean isSheetSwitchByFlingEnabledWhenScalling() {
        return mSheetSwitchByFlingEnabledWhenScalling;
    }

    public void setSheetSwitchByFlingEnabledWhenScalling(boolean enabled) {
        mSheetSwitchByFlingEnabledWhenScalling = enabled;
    }

    public int getIntersheetSpace() {
        return mIntersheetSpace;
    }

    public void setIntersheetSpace(int space) {
        mIntersheetSpace = space;
    }

    public int getAutoScrollDuration() {
        return mAutoScrollDuration;
    }

    public void setAutoScrollDuration(int duration) {
        mAutoScrollDuration = duration;
    }

    public float getSheetSwitchThresholdRatio() {
        return mSheetSwitchThresholdRatio;
    }

    public void setSheetSwitchThresholdRatio(float ratio) {
        mSheetSwitchThresholdRatio = ratio;
    }

    public void setScalingListener(PageView.ScaleProgressListener listener) {
        mScalingListener = listener;
    }

    // --- scale

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        setScale(scale, new PointF(mViewSize.getWidth() / 2f, mViewSize.getHeight() / 2f));
    }

    /** Zooms keeping the point of the sheet under the pivot (view coordinates) in place. */
    public void setScale(float scale, PointF pivot) {
        // The negated test also rejects NaN.
        if (!(scale > 0)) {
            return;
        }
        // The pivot's sheet point is kept in place. For example, pivot.x 100, scroll 50 and scale
        // 1 give sheetX 150. At scale 2 the scroll becomes 200, so the point stays at 100 until
        // clamping moves it near an edge.
        float sheetX = (pivot.x + mScrollX) / mScale;
        float sheetY = (pivot.y + mScrollY) / mScale;
        mScale = scale;
        mScrollX = sheetX * scale - pivot.x;
        mScrollY = sheetY * scale - pivot.y;
        clampScroll();
    }

    public void setMinClampedScale(float scale) {
        mMinClampedScale = scale;
    }

    public void setMaxClampedScale(float scale) {
        mMaxClampedScale = scale;
    }

    public float getMinDynamicScale() {
        return mMinDynamicScale;
    }

    public void setMinDynamicScale(float scale) {
        mMinDynamicScale = scale;
    }

    public void setMaxDynamicScale(float scale) {
        mMaxDynamicScale = scale;
    }

    public boolean scaleGestureIsInProgress() {
        return mScaleGestureDetector.isInProgress();
    }

    /** Brings the scale within its limits and the scroll within the sheet. */
    public void clampScaleAndScroll() {
        // The result never falls below the minimum clamped scale. The dynamic minimum plays no
        // part here.
        float max = Math.max(mMinClampedScale, Math.min(mMaxClampedScale, mMaxDynamicScale));
        float scale = Math.max(mMinClampedScale, Math.min(max, mScale));
        if (scale != mScale) {
            setScale(scale);
        }
        clampScroll();
    }

    // --- scroll

    public boolean isScrollable() {
        return mSheetSize.getWidth() * mScale > mViewSize.getWidth() + 0.5f
                || mSheetSize.getHeight() * mScale > mViewSize.getHeight() + 0.5f;
    }

    public boolean isAutoScrolling() {
        return mMotion == Motion.SCROLL || mMotion == Motion.SLIDE;
    }

    /**
     * Shows the new current sheet from the side it was entered from (BACKWARD: its beginning,
     * FORWARD: its end), at scale 1 when resetScale.
     */
    public void resetScroll(LogicalDirection initialSide, boolean resetScale) {
        stopScroll();
        mSlideOffset = 0.0f;
        if (resetScale) {
            // A reset scale is never below the minimum clamped scale.
            mScale = Math.max(mMinClampedScale, 1.0f);
        }
        // A vertical progression with a right-to-left EPUB also starts from the right edge.
        boolean rightToLeft = mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT
                || (!mPageProgressionDirection.isHorizontal()
                        && mEPUBPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT);
        float rangeX = mSheetSize.getWidth() * mScale - mViewSize.getWidth();
        float rangeY = mSheetSize.getHeight() * mScale - mViewSize.getHeight();
        if (initialSide == LogicalDirection.BACKWARD) {
            // BACKWARD shows the sheet's beginning: top edge, right edge for right-to-left.
            // FORWARD shows its end: bottom edge and the far side. clampScroll then centres any
            // axis where the sheet fits.
            mScrollX = rightToLeft ? rangeX : 0;
            mScrollY = 0;
        } else {
            mScrollX = rightToLeft ? 0 : rangeX;
            mScrollY = rangeY;
        }
        clampScroll();
    }

    private boolean canSlide() {
        // Sheets slide only when a slide axis is set and the sheet is not zoomed in, unless
        // switching by fling while zoomed is enabled.
        return mScrollDirection != null && (mScale <= 1.0f || mSheetSwitchByFlingEnabledWhenScalling);
    }

    private void scrollBy(float dx, float dy) {
        boolean horizontal = isSlideAxisHorizontal();
        float axisDelta = horizontal ? dx : dy;
        // The slide offset absorbs the drag first. For example, with offset −100, a drag of −30
        // leaves offset −70 and no scroll. A drag of −150 crosses zero, ending the slide, and the
        // extra 50 becomes scroll.
        if (mSlideOffset != 0.0f) {
            // a slide is under way: the drag moves the sheets first
            float offset = mSlideOffset - axisDelta;
            if (offset * mSlideOffset > 0) {
                mSlideOffset = offset;
                axisDelta = 0;
            } else {
                axisDelta = -offset;
                mSlideOffset = 0.0f;
            }
            if (horizontal) {
                dx = axisDelta;
            } else {
                dy = axisDelta;
            }
        }
        float oldAxisScroll = axisScroll();
        mScrollX += dx;
        mScrollY += dy;
        clampScroll();
        // The part of the drag that clamping removed at a sheet edge starts a slide, but only when
        // the revealed neighbour exists.
        float leftover = axisDelta - (axisScroll() - oldAxisScroll);
        if (leftover != 0.0f && mSlideOffset == 0.0f && canSlide()) {
            float offset = -leftover;
            LogicalDirection revealed = offset * forwardSign() < 0 ? LogicalDirection.FORWARD : LogicalDirection.BACKWARD;
            if (mCallback.neighborSheetExists(revealed)) {
                mSlideOffset = offset;
            }
        }
        mCallback.onScrollChanged();
        mCallback.invalidate();
    }

    private boolean fling(float velocityX, float velocityY) {
        boolean horizontal = isSlideAxisHorizontal();
        // At scale 1 or below, with no slide under way, a fling mostly across the slide axis (over
        // twice the other component and above the minimum velocity) asks the view to change scroll
        // direction instead of scrolling.
        if (mFlickSwitchingEnabled && mScrollDirection != null && mScale <= 1.0f && mSlideOffset == 0.0f) {
            if (horizontal && Math.abs(velocityY) > Math.abs(velocityX) * 2 && Math.abs(velocityY) > mMinimumFlingVelocity) {
                mCallback.notifyScrollDirection(PageView.ScrollDirection.VERTICAL,
                        velocityY < 0 ? LogicalDirection.FORWARD : LogicalDirection.BACKWARD);
                return true;
            }
            if (!horizontal && Math.abs(velocityX) > Math.abs(velocityY) * 2 && Math.abs(velocityX) > mMinimumFlingVelocity) {
                // Rightward is forward unless the EPUB direction is left-to-right. A null EPUB
                // direction counts like right-to-left here.
                boolean forward = (velocityX > 0) == (mEPUBPageProgressionDirection != PageProgressionDirection.LEFT_TO_RIGHT);
                mCallback.notifyScrollDirection(PageView.ScrollDirection.HORIZONTAL,
                        forward ? LogicalDirection.FORWARD : LogicalDirection.BACKWARD);
                return true;
            }
        }
        float axisVelocity = horizontal ? velocityX : velocityY;
        // A fling during a slide decides whether to switch sheets, using its velocity along the
        // axis.
        if (mSlideOffset != 0.0f) {
            settleSlide(axisVelocity);
            return true;
        }
        // False tells the caller the fling was not consumed.
        if (!isScrollable() || !mScrollAnimationEnabled) {
            return false;
        }
        // On an axis where the sheet fits, the bounds are 0..0. The clampScroll in computeScroll
        // restores the negative centring scroll.
        int maxX = Math.max(0, Math.round(mSheetSize.getWidth() * mScale - mViewSize.getWidth()));
        int maxY = Math.max(0, Math.round(mSheetSize.getHeight() * mScale - mViewSize.getHeight()));
        mFlingScroller.fling(Math.round(mScrollX), Math.round(mScrollY), Math.round(-velocityX), Math.round(-velocityY),
                0, maxX, 0, maxY);
        mMotion = Motion.FLING;
        mCallback.invalidate();
        return true;
    }

    /** Ends a drag between two sheets: goes on to the neighbour when far or fast enough, else back. */
    private void settleSlide(float axisVelocity) {
        LogicalDirection direction = mSlideOffset * forwardSign() < 0 ? LogicalDirection.FORWARD : LogicalDirection.BACKWARD;
        // The switch happens past the threshold share of the view, or on a fast fling in the
        // direction the offset already points. For example, a 1080 view with ratio 0.3 gives a
        // threshold of 324.
        boolean passed = Math.abs(mSlideOffset) > viewExtent() * mSheetSwitchThresholdRatio
                || (axisVelocity * mSlideOffset > 0 && Math.abs(axisVelocity) > mMinimumFlingVelocity);
        if (passed && mCallback.neighborSheetExists(direction)) {
            slideTo(direction);
        } else {
            animate(Motion.SLIDE, mSlideOffset, 0, 0, 0);
            mSwitchingDirection = null;
        }
    }

    private void slideTo(LogicalDirection direction) {
        // Forward moves the current slot plus the space out of view. Backward moves one view
        // extent plus the space.
        float extent = (direction == LogicalDirection.FORWARD ? currentSlotExtent() : viewExtent()) + mIntersheetSpace;
        float target = (direction == LogicalDirection.FORWARD ? -1 : 1) * forwardSign() * extent;
        mSwitchingDirection = direction;
        animate(Motion.SLIDE, mSlideOffset, 0, target, 0);
    }

    private void animate(Motion motion, float fromX, float fromY, float toX, float toY) {
        mFlingScroller.forceFinished(true);
        mAutoScroller.forceFinished(true);
        mMotion = motion;
        // A duration of 0 or less jumps to the target and finishes at once, including the sheet
        // switch.
        if (mAutoScrollDuration <= 0) {
            applyMotion(toX, toY);
            finishMotion();
            return;
        }
        // The scroller works in ints, so positions and deltas are rounded.
        mAutoScroller.startScroll(Math.round(fromX), Math.round(fromY), Math.round(toX - fromX), Math.round(toY - fromY),
                mAutoScrollDuration);
        mCallback.invalidate();
    }

    private void applyMotion(float x, float y) {
        if (mMotion == Motion.SLIDE) {
            mSlideOffset = x;
        } else {
            mScrollX = x;
            mScrollY = y;
            clampScroll();
        }
    }

    private void finishMotion() {
        // The motion is reset before the callbacks, so a new motion started by one of them is not
        // overwritten.
        Motion motion = mMotion;
        mMotion = Motion.NONE;
        if (motion == Motion.SLIDE) {
            // The offset is zeroed before switchSheet so the new current sheet is placed without a
            // slide.
            mSlideOffset = 0.0f;
            LogicalDirection direction = mSwitchingDirection;
            mSwitchingDirection = null;
            if (direction != null) {
                mCallback.switchSheet(direction);
            }
        }
        mCallback.onScrollChanged();
        mCallback.invalidate();
    }

    /**
     * Moves towards the direction with an animation: scrolls on the current sheet as the action
     * says, or slides to the neighbouring sheet. False when there is nothing to move to.
     */
    public boolean startScroll(ScrollAction action, LogicalDirection direction) {
        // Nothing happens before the view has a size or while an animated scroll or slide runs.
        if (mViewSize.getWidth() <= 0 || mViewSize.getHeight() <= 0 || isAutoScrolling()) {
            return false;
        }
        float remaining = remainingScroll(direction);
        // A half-pixel tolerance applies. SWITCH_SHEET always slides. SWITCH_PAGE scrolls at most
        // one view extent; any other action scrolls to the edge.
        if (remaining > 0.5f && action != ScrollAction.SWITCH_SHEET) {
            float amount = action == ScrollAction.SWITCH_PAGE ? Math.min(remaining, viewExtent()) : remaining;
            float delta = (direction == LogicalDirection.FORWARD ? 1 : -1) * forwardSign() * amount;
            boolean horizontal = isSlideAxisHorizontal();
            animate(Motion.SCROLL, mScrollX, mScrollY, mScrollX + (horizontal ? delta : 0), mScrollY + (horizontal ? 0 : delta));
            return true;
        }
        if (!mCallback.neighborSheetExists(direction)) {
            return false;
        }
        slideTo(direction);
        return true;
    }

    /** Stops any scroll or slide animation; a slide under way is abandoned. */
    public void stopScroll() {
        mFlingScroller.forceFinished(true);
        mAutoScroller.forceFinished(true);
        // Stopping mid-slide drops the offset and does not switch sheets.
        if (mMotion == Motion.SLIDE) {
            mSlideOffset = 0.0f;
            mSwitchingDirection = null;
        }
        mMotion = Motion.NONE;
    }

    /** Advances the animations; called by the view while it draws. */
    public void computeScroll() {
        switch (mMotion) {
        case FLING:
            if (mFlingScroller.computeScrollOffset()) {
                mScrollX = mFlingScroller.getCurrX();
                mScrollY = mFlingScroller.getCurrY();
                clampScroll();
                mCallback.onScrollChanged();
                mCallback.invalidate();
            } else {
                mMotion = Motion.NONE;
            }
            break;
        case SCROLL:
        case SLIDE:
            if (mAutoScroller.computeScrollOffset()) {
                applyMotion(mAutoScroller.getCurrX(), mAutoScroller.getCurrY());
                mCallback.onScrollChanged();
                mCallback.invalidate();
            } else {
                // The exact final position is applied before finishing.
                applyMotion(mAutoScroller.getFinalX(), mAutoScroller.getFinalY());
                finishMotion();
            }
            break;
        default:
            break;
        }
    }

    public void onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event when pinch is enabled. Other gestures are not fed
        // while a pinch is in progress, so a pinch does not also scroll.
        if (mCallback.isPinchEnabled()) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        if (!mScaleGestureDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDirectionLocker.unlock();
            // A release that left a slide with no fling and no running animation settles by
            // distance alone.
            if (!mFlung && mMotion == Motion.NONE && mSlideOffset != 0.0f) {
                settleSlide(0);
            }
            mFlung = false;
        }
    }

    // --- coordinates

    /** The visible part of the current sheet, in zoomed sheet coordinates. */
    public RectF computeCurrentSheetViewport() {
        // Negative centring scroll and space beyond the sheet are cut off. The result is empty
        // when nothing overlaps.
        RectF viewport = new RectF(mScrollX, mScrollY, mScrollX + mViewSize.getWidth(), mScrollY + mViewSize.getHeight());
        if (!viewport.intersect(0, 0, mSheetSize.getWidth() * mScale, mSheetSize.getHeight() * mScale)) {
            viewport.setEmpty();
        }
        return viewport;
    }

    /** View coordinates to the current sheet's at zoom 1; false when outside the sheet. */
    public boolean toUnscaledSheetCoordinates(PointF point) {
        PointF origin = currentOrigin();
        point.set((point.x - origin.x) / mScale, (point.y - origin.y) / mScale);
        // The bounds are inclusive, so a point on the sheet's edge counts as inside.
        return point.x >= 0 && point.y >= 0 && point.x <= mSheetSize.getWidth() && point.y <= mSheetSize.getHeight();
    }

    /** The current sheet's coordinates at zoom 1 to the view's; false when outside the view. */
    public boolean fromUnscaledSheetCoordinates(PointF point) {
        PointF origin = currentOrigin();
        point.set(point.x * mScale + origin.x, point.y * mScale + origin.y);
        return point.x >= 0 && point.y >= 0 && point.x <= mViewSize.getWidth() && point.y <= mViewSize.getHeight();
    }

    public int computeHorizontalScrollRange() {
        return Math.round(Math.max(mSheetSize.getWidth() * mScale, mViewSize.getWidth()));
    }

    public int computeHorizontalScrollOffset() {
        // A negative centring scroll is reported as 0.
        return Math.round(Math.max(0, mScrollX));
    }

    public int computeHorizontalScrollExtent() {
        return mViewSize.getWidth();
    }

    public int computeVerticalScrollRange() {
        return Math.round(Math.max(mSheetSize.getHeight() * mScale, mViewSize.getHeight()));
    }

    public int computeVerticalScrollOffset() {
        return Math.round(Math.max(0, mScrollY));
    }

    public int computeVerticalScrollExtent() {
        return mViewSize.getHeight();
    }

    // --- drawing

    /**
     * Draws the current sheet where it is placed, and the neighbouring sheets that are in view
     * during a slide (at the current scale when keepScale, else at scale 1).
     */
    public void draw(Drawer drawer, boolean keepScale) {
        RenderedSheet current = drawer.getCurrentSheet();
        if (current == null) {
            return;
        }
        PointF origin = currentOrigin();
        drawer.drawSheet(current, origin.x, origin.y, mScale);
        // Neighbours are drawn only while a slide is under way.
        if (mSlideOffset == 0.0f) {
            return;
        }
        boolean horizontal = isSlideAxisHorizontal();
        int sign = forwardSign();
        // The current slot starts at the slide offset. The next sheet lies after the slot's end
        // when forward is +1, and before its start otherwise.
        float slotStart = mSlideOffset;
        float slotEnd = mSlideOffset + currentSlotExtent();
        // Neighbours keep the current zoom only when keepScale is set.
        float neighborScale = keepScale ? mScale : 1.0f;
        drawNeighbor(drawer, sign > 0 ? drawer.getNextSheet() : drawer.getPreviousSheet(), slotEnd, true, horizontal, neighborScale);
        drawNeighbor(drawer, sign > 0 ? drawer.getPreviousSheet() : drawer.getNextSheet(), slotStart, false, horizontal, neighborScale);
    }

    /** Draws a neighbour in the slot after (or before) the edge, with the space between. */
    private void drawNeighbor(Drawer drawer, RenderedSheet sheet, float edge, boolean after, boolean horizontal, float scale) {
        float space = mIntersheetSpace;
        float view = viewExtent();
        float cross = horizontal ? mViewSize.getHeight() : mViewSize.getWidth();
        // The rect is built as if the axis were horizontal. For a vertical axis its coordinates
        // are swapped, so "along" becomes y.
        RectF spaceRect = after ? new RectF(edge, 0, edge + space, cross) : new RectF(edge - space, 0, edge, cross);
        if (!horizontal) {
            spaceRect.set(spaceRect.top, spaceRect.left, spaceRect.bottom, spaceRect.right);
        }
        drawer.drawIntersheetSpace(spaceRect);
        if (sheet == null) {
            return;
        }
        Size2D size = sheet.sheetImage.getSize();
        float along = (horizontal ? size.getWidth() : size.getHeight()) * scale;
        float across = (horizontal ? size.getHeight() : size.getWidth()) * scale;
        float slot = Math.max(view, along);
        // The neighbour is centred in its slot along the axis, and across it when smaller than the
        // view. For example, an 800 sheet in a 1080 slot is offset by 140.
        float slotStart = after ? edge + space : edge - space - slot;
        float a = slotStart + (slot - along) / 2;
        float c = Math.max(0, (cross - across) / 2);
        drawer.drawSheet(sheet, horizontal ? a : c, horizontal ? c : a, scale);
    }
}
