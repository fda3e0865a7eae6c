/*
 * Turns touch gestures on a comic page view into scroll offsets, flings, smooth scrolls and zoom
 * changes, and decides when a drag or fling past the content edge should switch pages. Gesture
 * callbacks from GestureDetector and calls from the owning view all pass through
 * updateScrollOffset, which clamps a proposed offset to the scaled content range, stores it,
 * pushes the unscaled viewport origin to the shared ComicManager, and returns whether anything
 * moved so the caller can notify the Callback. Offsets are kept in scaled pixels and, for
 * right-to-left horizontal reading, with X negated, which matches the mirrored content range that
 * setContentRange stores; the public getters and setters convert to and from unscaled page
 * coordinates. Flings run a Scroller that a long ValueAnimator polls each frame, and smooth
 * scrolls interpolate with a second ValueAnimator. Scroll direction, animation type and view size
 * must be set before gestures arrive, because several paths read them without a null check.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView.AnimationType;
import com.talbeza.android.nfbookreader.PageView.ScrollDirection;
import com.talbeza.android.nfbookreader.PageViewComic;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.util.epub.PageProgressionDirection;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every onScroll returns true, so drag events are consumed even while scrolling is disabled.
 */
public class ComicScroller extends GestureDetector.SimpleOnGestureListener {
    /**
     * Receives everything this scroller reports; the private callbackXxx wrappers below drop each
     * call when no callback is set, which includes any time after onDestroy.
     */
    public static interface Callback {
        public void notifyPageChangeFailure(LogicalDirection direction);

        /**
         * Asks for a page switch: the first argument is the axis of the switch, the second the
         * logical page direction, already flipped for left-to-right EPUB reading where that
         * applies.
         */
        public void notifyScrollDirection(ScrollDirection scrollDirection, LogicalDirection direction);

        public void notifyScrollForceStopped(MotionEvent e);

        public void notifyScrollStopped();

        public void onDoubleTap(PointF p);

        public void onScrollFinished();

        public void onSingleTapConfirmed(PointF p);

        /**
         * Sent only when a fling starts at scale 1, with the current and projected end offsets in
         * unmirrored pixels.
         */
        public void requestScrollAdjust(Point currentOffset, Point finalOffset);

        public void updateScrollOffset();
    }

    private static final boolean LOG_SCROLL = false;

    private final String TAG = getClass().getSimpleName();

    /**
     * Smooth-scroll duration in milliseconds, used as mAnimator's duration.
     */
    private static final int DEFAULT_SCROLL_DURATION = 250;

    /**
     * Last position read from mScroller during a fling, in scaled internal pixels.
     */
    float mCurrX;
    float mCurrY;

    private Context mContext;
    private PageProgressionDirection mPageProgressionDirection;
    private PageProgressionDirection mEPUBPageProgressionDirection;
    private ScrollDirection mScrollDirection;
    private AnimationType mAnimationType;
    private int mScrollDuration = DEFAULT_SCROLL_DURATION;

    /**
     * Filled by recomputeMinMaxScrollXY; an axis counts as scrollable when its min is below its
     * max.
     */
    private float mMinScrollX = 0;
    private float mMaxScrollX = 0;
    private float mMinScrollY = 0;
    private float mMaxScrollY = 0;

    /**
     * Both animators run from 0 to 100: the fling animator only paces polling of mScroller, while
     * mAnimator's value is the percentage of a smooth scroll.
     */
    ValueAnimator mFlingAnimator = ValueAnimator.ofFloat(0, 100);
    private ValueAnimator mAnimator = ValueAnimator.ofFloat(0, 100);
    /**
     * True from the start of an animated setScroll until its end listener runs or stopScroll
     * clears it.
     */
    AtomicBoolean mIsScrollAnimationRunning = new AtomicBoolean(false);

    private boolean mScaling = false;

    /**
     * Set by updateScrollOffset once the viewport is pushed to the trailing end; onScroll reads it
     * to decide whether a further drag becomes an overscroll.
     */
    private boolean mReachedEnd = false;

    /**
     * Set by onScroll while the user keeps dragging beyond the end; it lets updateScrollOffset
     * overscroll by up to one viewport and makes a running fling stop instead of moving.
     */
    boolean mFlingScrollFromOutside;
    boolean mFlingAnimatorCanceled;

    /**
     * Current offset in scaled pixels, with X negated in right-to-left horizontal mode;
     * Float.MIN_VALUE is the smallest positive float, so after a reset almost any new offset
     * differs from it and gets stored.
     */
    float mScrollOffsetX = Float.MIN_VALUE;
    float mScrollOffsetY = Float.MIN_VALUE;

    Scroller mScroller;
    private float mScale;

    private Size2D mViewSize;
    private Callback mCallback;
    /**
     * Unscaled content bounds, mirrored around zero in right-to-left horizontal mode.
     */
    private Rect mContentRange = new Rect();

    private Rect mScrollFlingRange = new Rect();

    /**
     * Checked at the start of onScroll, onFling and each setScroll; while false they return
     * without moving.
     */
    AtomicBoolean mEnableScroll = new AtomicBoolean(true);

    /**
     * Starts true, is set again whenever a drag moves the view, and is consumed by onActionUp to
     * check for a page switch; a fling clears it so action-up skips that check.
     */
    private final AtomicBoolean mStickPage = new AtomicBoolean(true);

    private boolean mScrollDirectionIsLocked = false;
    /**
     * When true, the cross axis gets extra room beyond the content so a sideways drag or fling can
     * trigger a page switch.
     */
    boolean mFlickSwitchingEnabled = false;
    private final DirectionLocker mDirectionLocker;

    private ComicManager mComicManager;
    private View mView;

    /**
     * Starts at scale 1; mScroller lives until onDestroy nulls it.
     */
    public ComicScroller(Context context, View view) {
        mContext = context;
        mView = view;
        mScroller = new Scroller(mContext);
        mComicManager = ComicManager.getInstance();

        mScale = 1.0f;
        mDirectionLocker = new DirectionLocker();
    }

    private void callbackNotifyPageChangeFailure(LogicalDirection direction) {
        if (mCallback != null) {
            mCallback.notifyPageChangeFailure(direction);
        }
    }

    private void callbackNotifyScrollDirection(ScrollDirection scrollDirection, LogicalDirection direction) {
        if (mCallback != null) {
            mCallback.notifyScrollDirection(scrollDirection, direction);
        }
    }

    private void callbackNotifyScrollForceStopped(MotionEvent e) {
        if (mCallback != null) {
            mCallback.notifyScrollForceStopped(e);
        }
    }

    final void callbackNotifyScrollStopped() {
        if (mCallback != null) {
            mCallback.notifyScrollStopped();
        }
    }

    private void callbackOnDoubleTap(PointF p) {
        if (mCallback != null) {
            mCallback.onDoubleTap(p);
        }
    }

    final void callbackOnScrollFinished() {
        if (mCallback != null) {
            mCallback.onScrollFinished();
        }
    }

    private void callbackOnSingleTapConfirmed(PointF p) {
        if (mCallback != null) {
            mCallback.onSingleTapConfirmed(p);
        }
    }

    private void callbackRequestScrollAdjust(Point currentOffset, Point finalOffset) {
        if (mCallback != null) {
            mCallback.requestScrollAdjust(currentOffset, finalOffset);
        }
    }

    final void callbackUpdateScrollOffset() {
        if (mCallback != null) {
            mCallback.updateScrollOffset();
        }
    }

    /**
     * Tells where a viewport starting at scaled X offset scrollOffsetX sits against the content's
     * X range: -1 if it starts left of the range, 1 if its right edge passes the range, 0 if
     * inside. With flick switching in vertical mode the range is widened by a third of the
     * viewport on each side. Example: content 0..1000, scale 1, viewport 600 gives -200..1200;
     * offset -250 returns -1, offset 700 reaches 1300 and returns 1, offset 500 returns 0.
     */
    private int diffFlingRangeX(int scrollOffsetX) {
        int leftPage = (int) (mContentRange.left * mScale);
        int rightPage = (int) (mContentRange.right * mScale);
        int topPage = (int) (mContentRange.top * mScale);
        int bottomPage = (int) (mContentRange.bottom * mScale);

        Size2D sheetViewportSize = mViewSize;
        int sheetViewportWidth = sheetViewportSize.getWidth();
        int sheetViewportHeight = sheetViewportSize.getHeight();

        if (mFlickSwitchingEnabled && (mScrollDirection == ScrollDirection.VERTICAL)) {
            leftPage -= sheetViewportWidth / 3;
            rightPage += sheetViewportWidth / 3;
        } else {
            topPage -= sheetViewportHeight / 3;
            bottomPage += sheetViewportHeight / 3;
        }
        if (leftPage > scrollOffsetX) {
            return -1;
        }
        if (rightPage < scrollOffsetX + sheetViewportWidth) {
            return 1;
        }
        return 0;
    }

    /**
     * Same test on Y: -1 when the viewport starts above the range, 1 when its bottom passes it,
     * else 0. The range grows by a third of the viewport height only with flick switching in
     * horizontal mode, e.g. content 0..2000 and viewport height 900 gives -300..2300.
     */
    private int diffFlingRangeY(int scrollOffsetY) {
        int leftPage = (int) (mContentRange.left * mScale);
        int rightPage = (int) (mContentRange.right * mScale);
        int topPage = (int) (mContentRange.top * mScale);
        int bottomPage = (int) (mContentRange.bottom * mScale);

        Size2D sheetViewportSize = mViewSize;
        int sheetViewportWidth = sheetViewportSize.getWidth();
        int sheetViewportHeight = sheetViewportSize.getHeight();

        if (mFlickSwitchingEnabled) {
            if (mScrollDirection == ScrollDirection.VERTICAL) {
                leftPage -= sheetViewportWidth / 3;
                rightPage += sheetViewportWidth / 3;
            } else {
                topPage -= sheetViewportHeight / 3;
                bottomPage += sheetViewportHeight / 3;
            }
        }

        if (topPage > scrollOffsetY) {
            return -1;
        }
        if (bottomPage < scrollOffsetY + sheetViewportHeight) {
            return 1;
        }
        return 0;
    }

    /**
     * Both return the internal form: scaled, with X mirrored in right-to-left horizontal mode.
     */
    private float getLocalScrollOffsetX() {
        return mScrollOffsetX;
    }

    private float getLocalScrollOffsetY() {
        return mScrollOffsetY;
    }

    /**
     * True whenever the X overflow from recomputeMinMaxScrollXY is nonzero, whether positive or
     * negative.
     */
    private boolean isHorizontallyScrollable() {
        return mMinScrollX < mMaxScrollX;
    }

    /**
     * Only zoomed-in views qualify. In vertical mode it returns false while the view is unlocked
     * and can scroll vertically, otherwise whether it can scroll horizontally; in horizontal mode
     * it needs vertical scrollability and returns false while unlocked and horizontally
     * scrollable.
     */
    private boolean isScrollDirectionLockable() {
        if (mScale > 1.0f) {
            if (isVerticalScrollMode()) {
                if (!getScrollDirectionIsLocked() && isVerticallyScrollable()) {
                    return false;
                }
                return isHorizontallyScrollable();
            }
            if (!isVerticallyScrollable()) {
                return false;
            }
            if (!getScrollDirectionIsLocked() && isHorizontallyScrollable()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Becomes false after onDestroy, which the fling frame listener uses to cancel itself.
     */
    final boolean isScrollerAvailable() {
        if (mScroller == null) {
            return false;
        }
        return true;
    }

    /**
     * A null scroll direction makes this switch throw a NullPointerException, so
     * setScrollDirection must come first.
     */
    private boolean isVerticalScrollMode() {
        switch (mScrollDirection) {
        case VERTICAL:
            return true;
        case HORIZONTAL:
        default:
            return false;
        }
    }

    private boolean isVerticallyScrollable() {
        return mMinScrollY < mMaxScrollY;
    }

    /**
     * Starts a fling in mScroller, then either requests a page switch at once, when flick
     * switching finds the projected end outside the widened range, or drives the fling frame by
     * frame. Returns false when scrolling is off, the scroller is gone, or a page switch was
     * requested.
     */
    private boolean onFlingFullScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG + ":onFlingFullScroll()");
        // A fling replaces the action-up page check that a drag would otherwise trigger.
        mStickPage.set(false);

        if (mEnableScroll.get() == false) {
            return false;
        }
        if (!isScrollerAvailable()) {
            return false;
        }

        // Fling bounds are the scaled content edges; the max edges are then raised by the zoom
        // excess, e.g. scale 2 with a 600 px viewport adds 1200 - 600 = 600.
        int startX = (int) (mContentRange.left * mScale);
        int maxX = (int) (mContentRange.right * mScale);
        int startY = (int) (mContentRange.top * mScale);
        int maxY = (int) (mContentRange.bottom * mScale);

        int viewportWidth = mViewSize.getWidth();
        int viewportHeight = mViewSize.getHeight();

        maxX = (int) (maxX + ((mScale * viewportWidth) - viewportWidth));
        maxY = (int) (maxY + ((mScale * viewportHeight) - viewportHeight));

        // Flick switching widens the cross axis by a whole viewport so the Scroller can carry the
        // fling past the content for the range check below.
        if (mFlickSwitchingEnabled) {
            if (mScrollDirection == ScrollDirection.VERTICAL) {
                startX = startX - viewportWidth;
                maxX = maxX + viewportWidth;
            } else {
                startY = startY - viewportHeight;
                maxY = maxY + viewportHeight;
            }

            // keep only the dominant direction of the fling
            if (Math.abs(velocityX) > Math.abs(velocityY) * 2) {
                velocityY = 0.0f;
            } else if (Math.abs(velocityY) > Math.abs(velocityX) * 2) {
                velocityX = 0.0f;
            }
        }

        Log.d("onFlingFullScroll:velocityY = " + velocityY);
        // Velocities are negated because a finger moving right or down must decrease the offset.
        mScroller.fling(Math.round(mScrollOffsetX), Math.round(mScrollOffsetY),
                        (int) ((-1.0f) * velocityX * 1.0f),
                        (int) ((-1.0f) * velocityY * 1.0f),
                        startX, maxX, startY, maxY);
        adjustScrollOffset(null);
        // At scale 1 the fling's start and projected end go out in unmirrored form, so
        // right-to-left X is negated back.
        if (mScale == 1.0f) {
            Point currentOffset;
            Point finalOffset;
            if ((mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT)
                && !isVerticalScrollMode()) {
                currentOffset = new Point(Math.round(mScrollOffsetX * -1.0f), Math.round(mScrollOffsetY));
                finalOffset = new Point(mScroller.getFinalX() * -1, mScroller.getFinalY());
            } else {
                currentOffset = new Point(Math.round(mScrollOffsetX), Math.round(mScrollOffsetY));
                finalOffset = new Point(mScroller.getFinalX(), mScroller.getFinalY());
            }
            callbackRequestScrollAdjust(currentOffset, finalOffset);
        }

        // The projected end point decides the switch: in vertical mode a final X past the right
        // edge maps to BACKWARD and past the left to FORWARD, and left-to-right EPUB reading swaps
        // the two.
        if (mFlickSwitchingEnabled) {
            if (mScrollDirection == ScrollDirection.VERTICAL) {
                int diff = diffFlingRangeX(mScroller.getFinalX());
                if (diff != 0) {
                    LogicalDirection direction = (diff > 0 ? LogicalDirection.BACKWARD : LogicalDirection.FORWARD);
                    // The fling is stopped and the animator stripped before the callback, so no
                    // stale frame moves the view while the page changes.
                    mScroller.forceFinished(true);

                    mFlingAnimator.cancel();
                    mFlingAnimator.removeAllUpdateListeners();
                    mFlingAnimator.removeAllListeners();
                    mFlingAnimatorCanceled = false;

                    if (mEPUBPageProgressionDirection == PageProgressionDirection.LEFT_TO_RIGHT) {
                        switch (direction) {
                        case FORWARD:
                            direction = LogicalDirection.BACKWARD;
                            break;
                        case BACKWARD:
                            direction = LogicalDirection.FORWARD;
                            break;
                        default:
                            break;
                        }
                    }
                    callbackNotifyScrollDirection(ScrollDirection.HORIZONTAL, direction);
                    return false;
                }
            } else if (mScrollDirection == ScrollDirection.HORIZONTAL) {
                // In horizontal mode a final Y past the bottom maps to FORWARD and above the top
                // to BACKWARD, and the switch is reported on the vertical axis.
                int diff = diffFlingRangeY(mScroller.getFinalY());
                if (diff != 0) {
                    LogicalDirection direction = (diff > 0 ? LogicalDirection.FORWARD : LogicalDirection.BACKWARD);
                    mScroller.forceFinished(true);

                    mFlingAnimator.cancel();
                    mFlingAnimator.removeAllUpdateListeners();
                    mFlingAnimator.removeAllListeners();
                    mFlingAnimatorCanceled = false;

                    callbackNotifyScrollDirection((diff > 0 ? ScrollDirection.VERTICAL : ScrollDirection.VERTICAL),
                                                  direction);
                    return false;
                }
            }
        }

        // The animator is reused across flings, so earlier listeners are removed before a new one
        // is added.
        mFlingAnimator.cancel();
        mFlingAnimator.removeAllUpdateListeners();
        mFlingAnimator.removeAllListeners();
        mFlingAnimatorCanceled = false;

        // 60 seconds is only a ceiling; the listener cancels the animator as soon as mScroller
        // reports the fling done. setFrameDelay is static and affects every ValueAnimator.
        mFlingAnimator.setDuration(60000);
        ValueAnimator.setFrameDelay(16);
        mFlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isScrollerAvailable()) {
                    mFlingAnimator.cancel();
                    return;
                }
                // Each frame reads the Scroller's position and applies it with the flick-widened
                // bounds and with fling clearing enabled, so a drag past the end makes
                // updateScrollOffset cancel this animator.
                if (mScroller.computeScrollOffset()) {
                    mCurrX = mScroller.getCurrX();
                    mCurrY = mScroller.getCurrY();
                    if (updateScrollOffset(mCurrX, mCurrY, false, true, true)) {
                        callbackUpdateScrollOffset();
                    }
                } else {
                    // When the Scroller finishes, the animator is cancelled and both stop and
                    // finish notifications go out.
                    mFlingAnimatorCanceled = true;
                    mFlingAnimator.cancel();
                    callbackNotifyScrollStopped();
                    callbackOnScrollFinished();
                }
            }
        });

        Log.d("onFlingFullScroll:mFlingAnimator.start()");
        mFlingAnimator.start();

        return true;
    }

    /**
     * Stores the remaining content past the viewport's far edge per axis as a min/max pair around
     * 0. Example: width 1000 at scale 1.5 is 1500; offset 300 and viewport 600 leave overflow 600,
     * giving min 0 and max 600.
     */
    private void recomputeMinMaxScrollXY() {
        if (mViewSize == null) {
            return;
        }
        float minScrollX;
        float maxScrollX;

        float overflowX = mContentRange.width() * mScale - mScrollOffsetX - mViewSize.getWidth();
        // An overflow of exactly -1 is treated as 0, so that axis does not count as scrollable.
        if (overflowX == -1.0f) {
            overflowX = 0.0f;
        }

        minScrollX = Math.min(0.0f, overflowX);
        maxScrollX = Math.max(0.0f, overflowX);

        float minScrollY;
        float maxScrollY;

        float overflowY = mContentRange.height() * mScale - mScrollOffsetY - mViewSize.getHeight();
        if (overflowY == -1.0f) {
            overflowY = 0.0f;
        }

        minScrollY = Math.min(0.0f, overflowY);
        maxScrollY = Math.max(0.0f, overflowY);

        mMinScrollX = minScrollX;
        mMaxScrollX = maxScrollX;
        mMinScrollY = minScrollY;
        mMaxScrollY = maxScrollY;
    }

    /**
     * The short overloads default shouldClearFlingAnimation and ignoreClippedView to false;
     * smoothScroll is passed on but does not change the result.
     */
    final boolean updateScrollOffset(float scrollOffsetX, float scrollOffsetY, boolean smoothScroll) {
        return updateScrollOffset(scrollOffsetX, scrollOffsetY, smoothScroll, false);
    }

    private boolean updateScrollOffset(float scrollOffsetX, float scrollOffsetY, boolean smoothScroll,
                                       boolean shouldClearFlingAnimation) {
        return updateScrollOffset(scrollOffsetX, scrollOffsetY, smoothScroll, shouldClearFlingAnimation, false);
    }

    /**
     * Clamps a proposed scaled offset to the content and, when it differs from the stored one,
     * stores it, sends ComicManager the unscaled, unmirrored viewport origin and refreshes the
     * min/max values. Returns true only when the offset changed; callers notify the Callback
     * themselves.
     */
    final boolean updateScrollOffset(float scrollOffsetX,
                                     float scrollOffsetY,
                                     boolean smoothScroll,
                                     boolean shouldClearFlingAnimation,
                                     boolean ignoreClippedView) {

        // Bounds are the scaled content edges; the viewport size is subtracted per axis below.
        float minScrollX = mContentRange.left * mScale;
        float maxScrollX = mContentRange.right * mScale;
        float minScrollY = mContentRange.top * mScale;
        float maxScrollY = mContentRange.bottom * mScale;

        Size2D widgetSize = mViewSize;
        if (widgetSize == null) {
            return false;
        }

        // Only callers that pass ignoreClippedView get the flick-switching room of one viewport on
        // the cross axis.
        if (mFlickSwitchingEnabled && ignoreClippedView) {
            if (mScrollDirection == ScrollDirection.VERTICAL) {
                minScrollX -= widgetSize.getWidth();
                maxScrollX += widgetSize.getWidth();
            } else {
                minScrollY -= widgetSize.getHeight();
                maxScrollY += widgetSize.getHeight();
            }
        }

        int mstXSide = widgetSize.getWidth();
        int mstYSide = widgetSize.getHeight();
        float curScrollOffsetX = getLocalScrollOffsetX();
        float curScrollOffsetY = getLocalScrollOffsetY();

        // During an overscroll drag, a fling frame does not move the view; it stops the fling and,
        // for SCROLL animations, reports the stop. mAnimationType must be set by then.
        if (mFlingScrollFromOutside && shouldClearFlingAnimation) {
            mFlingAnimator.cancel();
            if (mAnimationType.equals(AnimationType.SCROLL)) {
                callbackNotifyScrollStopped();
            }
            return false;
        }

        float maxScrollYBeforeOver = maxScrollY - mstYSide;
        final boolean verticalScroll = isVerticalScrollMode();
        if (verticalScroll == false) {
            // once the end has been reached, scrolling may go up to one viewport beyond it
            int overScrollLimitX = mstXSide - 1;
            if (mPageProgressionDirection != PageProgressionDirection.RIGHT_TO_LEFT) {
                // maxScrollXBeforeOver is the last offset that keeps the viewport inside the
                // content. Example: right edge 3000, viewport 600 gives 2400; without overscroll
                // 2500 becomes 2400, while during overscroll with mReachedEnd set, 3100 is capped
                // at 2400 + 599 = 2999.
                float maxScrollXBeforeOver = maxScrollX - mstXSide;
                if (scrollOffsetX > maxScrollXBeforeOver) {
                    if (!mFlingScrollFromOutside) {
                        scrollOffsetX = maxScrollXBeforeOver;
                    }
                    if (mReachedEnd && scrollOffsetX >= maxScrollXBeforeOver + overScrollLimitX) {
                        scrollOffsetX = maxScrollXBeforeOver + overScrollLimitX;
                    }
                    mReachedEnd = true;
                } else {
                    mReachedEnd = false;
                }
                if (scrollOffsetX < minScrollX) {
                    scrollOffsetX = minScrollX;
                }
            } else {
                // Mirrored X puts the trailing end on the left: the last in-range offset is the
                // left edge plus one viewport, and overscroll runs toward smaller values.
                float minScrollXBeforeOver = minScrollX + mstXSide;
                if (scrollOffsetX < minScrollXBeforeOver) {
                    if (!mFlingScrollFromOutside) {
                        scrollOffsetX = minScrollXBeforeOver;
                    }
                    if (mReachedEnd && scrollOffsetX <= minScrollXBeforeOver - overScrollLimitX) {
                        scrollOffsetX = minScrollXBeforeOver - overScrollLimitX;
                    }
                    mReachedEnd = true;
                } else {
                    mReachedEnd = false;
                }
                if (scrollOffsetX > maxScrollX) {
                    scrollOffsetX = maxScrollX;
                }
            }
        } else {
            // Vertical mode allows no X overscroll: X stays between the left edge and the right
            // edge minus one viewport, and the upper clamp wins if those cross.
            if (scrollOffsetX < minScrollX) {
                scrollOffsetX = minScrollX;
            }
            if (scrollOffsetX > maxScrollX - mstXSide) {
                scrollOffsetX = maxScrollX - mstXSide;
            }
        }

        if (scrollOffsetY < minScrollY) {
            scrollOffsetY = minScrollY;
        }
        // Y overscroll is kept only during an overscroll drag in vertical mode; otherwise Y is
        // clamped to the last in-range offset.
        if (scrollOffsetY > maxScrollYBeforeOver) {
            if (!mFlingScrollFromOutside || !isVerticalScrollMode()) {
                scrollOffsetY = maxScrollYBeforeOver;
            }
            int overScrollLimitY = mstYSide - 1;
            if (mReachedEnd && scrollOffsetY >= maxScrollYBeforeOver + overScrollLimitY) {
                scrollOffsetY = maxScrollYBeforeOver + overScrollLimitY;
            }
            // Horizontal mode already set mReachedEnd from X above, so Y updates it only in
            // vertical mode.
            if (isVerticalScrollMode()) {
                mReachedEnd = true;
            }
        } else if (isVerticalScrollMode()) {
            mReachedEnd = false;
        }

        // Exact float comparison means any sub-pixel change counts as a move.
        if (curScrollOffsetX != scrollOffsetX || curScrollOffsetY != scrollOffsetY) {
            mScrollOffsetX = scrollOffsetX;
            mScrollOffsetY = scrollOffsetY;

            if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
                if (!isVerticalScrollMode()) {
                    scrollOffsetX *= -1.0f;
                }
            }
            // The stored value stays mirrored and scaled; ComicManager gets it unmirrored, divided
            // by the scale and truncated, e.g. -901 at scale 2 in right-to-left mode becomes 450.
            float actualViewportLeft = (int) (scrollOffsetX / mScale);
            float actualViewportTop = (int) (scrollOffsetY / mScale);
            mComicManager.setScrollOffset(actualViewportLeft, actualViewportTop);

            recomputeMinMaxScrollXY();
            return true;
        }
        return false;
    }

    /**
     * Retargets a running fling to point, given in unmirrored scaled pixels. In right-to-left
     * horizontal mode the caller's Point has its x negated in place.
     */
    public void adjustScrollOffset(Point point) {
        if (mScroller == null) {
            return;
        }
        if (point == null) {
            return;
        }
        if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT
            && !isVerticalScrollMode()) {
            point.x *= -1;
        }
        // only move the fling target if it brings the scroll closer to its current end point
        if (isVerticalScrollMode()) {
            // The new target is taken only if it lies no farther from the current target than the
            // fling still has to travel. Example: current Y 100 and final 500 leave 400; a point
            // at 700 shifts by 200 and is used, one at 1000 shifts by 500 and is ignored.
            float remaining = Math.abs(mScroller.getCurrY() - mScroller.getFinalY());
            float shift = Math.abs(mScroller.getFinalY() - point.y);
            if (remaining < shift) {
                return;
            }
        } else {
            float remaining = Math.abs(mScroller.getCurrX() - mScroller.getFinalX());
            float shift = Math.abs(mScroller.getFinalX() - point.x);
            if (remaining < shift) {
                return;
            }
        }
        // Both axes are retargeted, whichever one was compared.
        mScroller.setFinalX(point.x);
        mScroller.setFinalY(point.y);
    }

    /**
     * Returns the visible area in unscaled, unmirrored page coordinates, or null before
     * setViewSize. Example: scale 2, offset (400, 200) and a 600 x 800 viewport give left 200, top
     * 100, right 500, bottom 500.
     */
    public RectF computeCurrentSheetViewport() {
        Size2D scrollerLengthUsedAsSheetViewportSize = mViewSize;
        if (scrollerLengthUsedAsSheetViewportSize == null) {
            return null;
        }
        float left = getScrollOffsetX();
        float right = left + (mViewSize.getWidth() / mScale);
        float top = getScrollOffsetY();
        float bottom = top + (mViewSize.getHeight() / mScale);
        RectF vp = new RectF(left, top, right, bottom);
        return vp;
    }

    public void enableScroll(boolean enable) {
        mEnableScroll.set(enable);
    }

    public boolean getScrollDirectionIsLocked() {
        return mScrollDirectionIsLocked;
    }

    public int getScrollDuration() {
        return mScrollDuration;
    }

    /**
     * Converts the internal offset to page coordinates by undoing the mirroring and dividing by
     * the scale, e.g. -800 at scale 2 in right-to-left horizontal mode gives 400.
     */
    public float getScrollOffsetX() {
        float x = getLocalScrollOffsetX();
        float scale = mScale;

        if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
            if (!isVerticalScrollMode()) {
                x *= -1.0f;
            }
        }

        return x / scale;
    }

    public float getScrollOffsetY() {
        return (float) (getLocalScrollOffsetY() / mScale);
    }

    public boolean isScrollAnimationRunning() {
        return mIsScrollAnimationRunning.get();
    }

    /**
     * On finger lift after a drag that moved the view, checks whether the viewport left the
     * content range on the cross axis and requests a page switch, with the same direction mapping
     * as a fling. Otherwise, during an overscroll or with flick switching, it reports the stop and
     * an offset update. The direction lock is released in every case.
     */
    public void onActionUp() {
        if (mStickPage.get()) {
            mStickPage.set(false);
            int sheetViewportWidth = mViewSize.getWidth();
            int sheetViewportHeight = mViewSize.getHeight();

            int currentScrollX = Math.round(getLocalScrollOffsetX());
            int absoluteScrollXOfSheet = (int) (currentScrollX / mScale);
            int stageX = Math.abs((sheetViewportWidth / 2) - (absoluteScrollXOfSheet + (sheetViewportWidth / 2)));
            int currentScrollY = Math.round(getLocalScrollOffsetY());
            int absoluteScrollYOfSheet = (int) (currentScrollY / mScale);
            int stageY = Math.abs((sheetViewportHeight / 2) - (absoluteScrollYOfSheet + (sheetViewportHeight / 2)));
            // Vertical mode checks X and can flip the direction for left-to-right EPUB reading;
            // horizontal mode checks Y and never flips.
            if (mScrollDirection == ScrollDirection.VERTICAL) {
                int diff = diffFlingRangeX(currentScrollX);
                if (diff != 0) {
                    LogicalDirection direction = (diff > 0 ? LogicalDirection.BACKWARD : LogicalDirection.FORWARD);
                    if (mEPUBPageProgressionDirection == PageProgressionDirection.LEFT_TO_RIGHT) {
                        switch (direction) {
                        case FORWARD:
                            direction = LogicalDirection.BACKWARD;
                            break;
                        case BACKWARD:
                            direction = LogicalDirection.FORWARD;
                            break;
                        default:
                            break;
                        }
                    }
                    callbackNotifyScrollDirection(ScrollDirection.HORIZONTAL, direction);
                    return;
                }
            } else if (mScrollDirection == ScrollDirection.HORIZONTAL) {
                int diff = diffFlingRangeY(currentScrollY);
                if (diff != 0) {
                    LogicalDirection direction = (diff > 0 ? LogicalDirection.FORWARD : LogicalDirection.BACKWARD);
                    callbackNotifyScrollDirection(ScrollDirection.VERTICAL, direction);
                    return;
                }
            }

            if (mFlingScrollFromOutside || mFlickSwitchingEnabled) {
                callbackNotifyScrollStopped();
                callbackUpdateScrollOffset();
            }
        }
        if (mDirectionLocker.isLocked()) {
            mDirectionLocker.unlock();
        }
    }

    /**
     * With mScroller null, a still-running fling frame listener cancels its animator on its next
     * frame, and with mCallback null later events are dropped.
     */
    public void onDestroy() {
        stopScroll();
        mScroller = null;
        mCallback = null;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        callbackOnDoubleTap(new PointF(e.getRawX(), e.getRawY()));
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d(TAG + ":onDown()");
        // A touch during a fling reports a forced stop; stopScroll halts mScroller, and the fling
        // animator ends on its next frame if the Scroller then reports itself done.
        if (mFlingAnimator.isStarted()) {
            callbackNotifyScrollForceStopped(e);
            stopScroll();
        }
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG + ":onFling()");
        if (mEnableScroll.get() == false) {
            return false;
        }
        // When the direction lock applies, both velocities are filtered through the locker, which
        // is unlocked right after, so each fling picks its own axis.
        if (mDirectionLocker.isLocked()
            || isScrollDirectionLockable()
            || (mFlickSwitchingEnabled && mScale == 1.0f)) {
            mDirectionLocker.lock(velocityX, velocityY);
            velocityX = mDirectionLocker.filterX(velocityX);
            velocityY = mDirectionLocker.filterY(velocityY);
            mDirectionLocker.unlock();
        }
        return onFlingFullScroll(e1, e2, velocityX, velocityY);
    }

    /**
     * Offsets return to Float.MIN_VALUE so the first update after resuming is stored, and both
     * animators lose their listeners so no frame runs while paused.
     */
    public void onPause() {
        mScrollOffsetX = Float.MIN_VALUE;
        mScrollOffsetY = Float.MIN_VALUE;

        mFlingAnimator.cancel();
        mFlingAnimator.removeAllUpdateListeners();

        mAnimator.cancel();
        mAnimator.removeAllUpdateListeners();

        mFlickSwitchingEnabled = false;
    }

    public void onResume() {
        mScrollOffsetX = Float.MIN_VALUE;
        mScrollOffsetY = Float.MIN_VALUE;
        mFlickSwitchingEnabled = false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A new drag stops any fling Scroller and smooth scroll first.
        stopScroll();

        if (mEnableScroll.get() == false) {
            return true;
        }
        // The lock taken here is not released until onActionUp, so a drag keeps the axis chosen by
        // its first move.
        if (mDirectionLocker.isLocked()
            || isScrollDirectionLockable()
            || (mFlickSwitchingEnabled && mScale == 1.0f)) {
            mDirectionLocker.lock(distanceX, distanceY);
            distanceX = mDirectionLocker.filterX(distanceX);
            distanceY = mDirectionLocker.filterY(distanceY);
        }

        float curScrollOffsetX = mScrollOffsetX;
        float curScrollOffsetY = mScrollOffsetY;
        // mFlingScrollFromOutside turns on when the end was already reached and the drag pushes
        // further, and off once the offset is back inside; otherwise it keeps its value. Example:
        // bottom 4000 at scale 1 and viewport 1000 give a limit of 3000; dragging down from 3000
        // with mReachedEnd set enables overscroll.
        if (isVerticalScrollMode()) {
            float minScrollY = (int) (mContentRange.bottom * mScale) - mViewSize.getHeight();
            if (mReachedEnd && (distanceY > 0) && (curScrollOffsetY >= minScrollY)) {
                mFlingScrollFromOutside = true;
            } else if (curScrollOffsetY < minScrollY) {
                mFlingScrollFromOutside = false;
            }
        } else {
            // Mirrored X puts the limit at the left edge plus one viewport, and pushing further
            // means a negative distance.
            if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
                float maxScrollXOnLeft = (int) (mContentRange.left * mScale) + mViewSize.getWidth();
                if (mReachedEnd && (distanceX < 0) && (curScrollOffsetX <= maxScrollXOnLeft)) {
                    mFlingScrollFromOutside = true;
                } else if (curScrollOffsetX > maxScrollXOnLeft) {
                    mFlingScrollFromOutside = false;
                }
            } else {
                float maxScrollX = (int) (mContentRange.right * mScale) - mViewSize.getWidth();
                if (mReachedEnd && (distanceX > 0) && (curScrollOffsetX >= maxScrollX)) {
                    mFlingScrollFromOutside = true;
                } else if (curScrollOffsetX < maxScrollX) {
                    mFlingScrollFromOutside = false;
                }
            }
        }
        // GestureDetector's distances are the previous position minus the current one, so adding
        // them moves the content with the finger; the flick-widened bounds apply to drags.
        boolean result = updateScrollOffset(curScrollOffsetX + distanceX, curScrollOffsetY + distanceY, true, false,
                                            true);
        if (result) {
            // Only a drag that moved the view arms the page check in onActionUp.
            mStickPage.set(true);
            callbackUpdateScrollOffset();
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.d(TAG + ":onSingleTapUp()");
        // A confirmed single tap also cuts a fling short before the tap goes out in raw screen
        // coordinates.
        if (mFlingAnimator.isStarted()) {
            callbackNotifyScrollForceStopped(e);
            stopScroll();
        }
        callbackOnSingleTapConfirmed(new PointF(e.getRawX(), e.getRawY()));
        return super.onSingleTapConfirmed(e);
    }

    public void setAnimationType(AnimationType animationType) {
        // updateScrollOffset dereferences this value, so null is rejected here.
        if (animationType == null) {
            throw new NullPointerException();
        }
        mAnimationType = animationType;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Mirrors the range in right-to-left horizontal mode: (0, 0, 3000, 800) is stored as (-3000,
     * 0, 0, 800). It reads the page progression direction and resets the scale to 1, so setScale
     * must come after it.
     */
    public void setContentRange(int left, int top, int right, int bottom) {
        PageProgressionDirection direction = mPageProgressionDirection;
        if (direction == PageProgressionDirection.RIGHT_TO_LEFT) {
            if (!isVerticalScrollMode()) {
                int tmp = left * -1;
                left = right * -1;
                right = tmp;
            }
        }
        mScale = 1.0f;
        mContentRange.set(left, top, right, bottom);
    }

    public void setEPUBPageProgressionDirection(PageProgressionDirection direction) {
        mEPUBPageProgressionDirection = direction;
    }

    public void setFlickSwitchingEnabled(boolean enable) {
        mFlickSwitchingEnabled = enable;
    }

    public void setPageProgressionDirection(PageProgressionDirection direction) {
        mPageProgressionDirection = direction;
    }

    /**
     * Rescales while keeping the same page point at the viewport's top-left corner.
     */
    public void setScale(float scale) {
        float left = getLocalScrollOffsetX();
        if (left == Integer.MIN_VALUE) {
            return;
        }
        float top = getLocalScrollOffsetY();
        if (top == Integer.MIN_VALUE) {
            return;
        }

        // Example: offset 600 at scale 1.5 is page point 400; at the new scale 2 the offset
        // becomes 800.
        float leftOnBook = getLocalScrollOffsetX() / mScale;
        float topOnBook = getLocalScrollOffsetY() / mScale;

        mScale = scale;

        float newScrollOffsetX = leftOnBook * mScale;
        float newScrollOffsetY = topOnBook * mScale;

        boolean scrollOffsetChanged = updateScrollOffset(newScrollOffsetX, newScrollOffsetY, false);

        if (scrollOffsetChanged) {
            callbackUpdateScrollOffset();
        }
        recomputeMinMaxScrollXY();
    }

    /**
     * Rescales around a screen pivot so the page point under it stays put, returning at once when
     * the scale is unchanged.
     */
    public void setScale(float scale, PointF scaleCenterOnScreen) {
        if (mScale == scale) {
            return;
        }
        float leftOnScreen = getLocalScrollOffsetX();
        if (leftOnScreen == Integer.MIN_VALUE) {
            return;
        }
        float topOnScreen = getLocalScrollOffsetY();
        if (topOnScreen == Integer.MIN_VALUE) {
            return;
        }

        mScaling = true;

        float left;

        PageProgressionDirection direction = mPageProgressionDirection;
        // In right-to-left horizontal mode the internal X is negated, so the pivot is subtracted
        // rather than added.
        if (direction == PageProgressionDirection.RIGHT_TO_LEFT) {
            if (!isVerticalScrollMode()) {
                left = getLocalScrollOffsetX() - scaleCenterOnScreen.x;
            } else {
                left = getLocalScrollOffsetX() + scaleCenterOnScreen.x;
            }
        } else {
            left = getLocalScrollOffsetX() + scaleCenterOnScreen.x;
        }
        float leftOnSheetImage = left / mScale;
        float top = getLocalScrollOffsetY() + scaleCenterOnScreen.y;

        float topOnSheetImage = top / mScale;

        // Example without mirroring: offset 100 with pivot 300 at scale 1 is page point 400; at
        // scale 2 that becomes 800, and the new offset is 800 - 300 = 500.
        mScale = scale;

        float newLeftOnScreen;
        if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT
            && !isVerticalScrollMode()) {
            newLeftOnScreen = leftOnSheetImage * mScale + scaleCenterOnScreen.x;
        } else {
            newLeftOnScreen = leftOnSheetImage * mScale - scaleCenterOnScreen.x;
        }
        float newTopOnScreen = topOnSheetImage * mScale - scaleCenterOnScreen.y;
        if (mView instanceof PageViewComic) {
            final PageViewComic myView = (PageViewComic) mView;
            if (mScale == 1.0f) {
                // on the last page, align the content end with the viewport end
                if (myView.isLastPage()) {
                    // Worked through, this sets top to content height minus viewport height, and
                    // left to width minus viewport width, or its negation in right-to-left mode.
                    newTopOnScreen
                    -= mViewSize.getHeight() - (mContentRange.height() - newTopOnScreen);
                    if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
                        newLeftOnScreen
                        += mViewSize.getWidth() - (mContentRange.width() + newLeftOnScreen);
                    } else {
                        newLeftOnScreen
                        -= mViewSize.getWidth() - (mContentRange.width() - newLeftOnScreen);
                    }
                }
            }
        }

        // updateScrollOffset still clamps the result, and the Callback is notified even when
        // nothing moved.
        updateScrollOffset(newLeftOnScreen, newTopOnScreen, false);

        callbackUpdateScrollOffset();
        recomputeMinMaxScrollXY();
        mScaling = false;
    }

    /**
     * Jumps to page coordinates (x, y): they are mirrored if needed and scaled, e.g. x 400 at
     * scale 2 becomes 800, or -800 in right-to-left horizontal mode.
     */
    public void setScroll(float x, float y) {
        if (mEnableScroll.get() == false) {
            return;
        }
        if ((mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT)
            && !isVerticalScrollMode()) {
            x *= -1;
        }

        float newScrollOffsetX = x * mScale;
        float newScrollOffsetY = y * mScale;

        boolean scrollOffsetChanged = updateScrollOffset(newScrollOffsetX, newScrollOffsetY, false);

        if (scrollOffsetChanged) {
            callbackUpdateScrollOffset();
        }
    }

    public void setScroll(float x, float y, boolean smoothScroll) {
        setScroll(x, y, smoothScroll, false);
    }

    /**
     * Animates to page coordinates over mScrollDuration; a non-smooth request jumps through
     * setScroll(x, y) instead.
     */
    public void setScroll(float x, float y, boolean smoothScroll, boolean autoFixOutOfBoundsOffset) {
        if (mEnableScroll.get() == false) {
            return;
        }
        if (!smoothScroll) {
            setScroll(x, y);
            return;
        }

        mIsScrollAnimationRunning.set(true);

        PageProgressionDirection direction = mPageProgressionDirection;
        if (direction == PageProgressionDirection.RIGHT_TO_LEFT) {
            if (!isVerticalScrollMode()) {
                x *= -1;
            }
        }

        // Targets are truncated to whole pixels after scaling.
        float newScrollOffsetX = (int) (x * mScale);
        float newScrollOffsetY = (int) (y * mScale);
        float maxScrollX;
        float maxScrollY;
        float minScrollX;
        float minScrollY;
        // Clamps the target to the last in-range offset: the bottom edge minus a viewport in
        // vertical mode, otherwise the left edge plus a viewport with mirroring or the right edge
        // minus a viewport without.
        if (autoFixOutOfBoundsOffset) {
            maxScrollX = (int) (mContentRange.right * mScale);
            maxScrollY = (int) (mContentRange.bottom * mScale);
            minScrollX = (int) (mContentRange.left * mScale);
            minScrollY = (int) (mContentRange.top * mScale);
            if (isVerticalScrollMode()) {
                maxScrollY -= mViewSize.getHeight();
            }
            else {
                if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
                    minScrollX += mViewSize.getWidth();
                }
                else {
                    maxScrollX -= mViewSize.getWidth();
                }
            }
            newScrollOffsetX = Math.max(minScrollX, Math.min(maxScrollX, newScrollOffsetX));
            newScrollOffsetY = Math.max(minScrollY, Math.min(maxScrollY, newScrollOffsetY));
        }

        // Listeners go before cancel, because cancel calls onAnimationEnd and the old end listener
        // would jump to the previous target and report a finish.
        mAnimator.removeAllUpdateListeners();
        mAnimator.removeAllListeners();

        mAnimator.cancel();

        mAnimator.setDuration(mScrollDuration);
        ValueAnimator.setFrameDelay(16);

        // The start is the current internal offset, captured once so the interpolation stays
        // linear between fixed ends.
        final float startX = mScrollOffsetX;
        final float startY = mScrollOffsetY;
        final float targetX = newScrollOffsetX;
        final float targetY = newScrollOffsetY;

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float mStartX = startX;
            float mTargetX = targetX;
            float mStartY = startY;
            float mTargetY = targetY;

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Progress is the animated value from 0 to 100 as a fraction, eased by the
                // animator's default interpolator; e.g. value 50 from 0 toward 1000 gives 500.
                float progress = Float.valueOf(animator.getAnimatedValue().toString()) / 100;
                float offsetX = (int) ((progress * (mTargetX - mStartX)) + mStartX);
                float offsetY = (int) ((progress * (mTargetY - mStartY)) + mStartY);

                if (updateScrollOffset(offsetX, offsetY, false)) {
                    callbackUpdateScrollOffset();
                }

                // The stop notice goes out once the truncated offset is within 0.1 px of the
                // target on both axes.
                if ((Math.abs(mTargetX - offsetX) < 0.1) && (Math.abs(mTargetY - offsetY) < 0.1)) {
                    callbackNotifyScrollStopped();
                }
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end listener snaps to the exact target, clears the running flag and reports
                // the finish; stopScroll removes it first, so a stopped scroll skips all three.
                if (updateScrollOffset(targetX, targetY, false)) {
                    callbackUpdateScrollOffset();
                }
                mIsScrollAnimationRunning.set(false);
                callbackOnScrollFinished();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        mAnimator.start();
        return;
    }

    public void setScrollDirection(ScrollDirection scrollDirection) {
        mScrollDirection = scrollDirection;
    }

    public void setScrollDirectionIsLocked(boolean scrollDirectionIsLocked) {
        mScrollDirectionIsLocked = scrollDirectionIsLocked;
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    /**
     * Stores a scaled fling range, shrunk by one viewport on each axis when zoomed in or when
     * notifyPageProgression is set, and mirrored in right-to-left horizontal mode.
     */
    public void setScrollFlingRange(int minX, int minY, int maxX, int maxY, boolean notifyPageProgression) {

        int minXPx = (int) (minX * mScale);
        int minYPx = (int) (minY * mScale);
        int maxXPx = (int) (maxX * mScale);
        int maxYPx = (int) (maxY * mScale);

        if (mScale > 1.0f || notifyPageProgression) {
            maxXPx -= mViewSize.getWidth();
            maxYPx -= mViewSize.getHeight();
        }

        if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT
            && !isVerticalScrollMode()) {
            int tmp = maxXPx * -1;
            maxXPx = minXPx * -1;
            minXPx = tmp;
        }
        mScrollFlingRange.set(minXPx, minYPx, maxXPx, maxYPx);
    }

    public void setViewSize(Size2D viewSize) {
        mViewSize = viewSize;
    }

    /**
     * The animator's listeners go before cancel, so a stopped smooth scroll neither snaps to its
     * target nor reports a finish.
     */
    public void stopScroll() {
        if (mScroller != null) {
            mScroller.forceFinished(true);
        }
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
        }
        mIsScrollAnimationRunning.set(false);
    }

    /**
     * Converts a view point in place to page coordinates and always returns true. Example without
     * mirroring: offset 500, x 100 and scale 2 give 300; with mirroring, internal offset -500 and
     * x 100 give (-600 / 2) negated, also 300.
     */
    public boolean toUnscaledSheetCoordinates(PointF point) {
        int x;
        if (mPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT
            && !isVerticalScrollMode()) {
            x = (int) ((getLocalScrollOffsetX() - point.x) / mScale) * -1;
        } else {
            x = (int) ((getLocalScrollOffsetX() + point.x) / mScale);
        }
        int y = (int) ((getLocalScrollOffsetY() + point.y) / mScale);
        point.x = x;
        point.y = y;
        return true;
    }
}
