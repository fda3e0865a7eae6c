/*
 * Turns pinch gestures into a zoom scale kept between 1 and 4 and passes it to a Callback,
 * together with the focus point captured when the gesture starts. While a gesture is active, the
 * view's scroll animation is stopped and disabled. When the gesture ends, re-enabling is posted to
 * the main thread after a short delay, and cancelScale re-enables it at once. onScaleBegin must
 * run before onScale changes anything, because it sets the scaling flag that onScale checks.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ScaleGestureDetector;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageViewComic;

import java.util.concurrent.atomic.AtomicBoolean;

public class ComicScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	public interface Callback {
		void onScaleBegin(float currentScale);
		void setScale(float scale, int focusX, int focusY);
		void onScaleEnd(float currentScale);
	}

	private final String TAG = getClass().getSimpleName();

	private Context mContext;
	PageViewComic mView;
	private Callback mCallback;

	private final Handler mHandler;
	private final Runnable mSetScrollAnimationEnableRunnable;
	private ScaleGestureDetector mGestureDetector;
	private final AtomicBoolean mIsScaling;

	private float mScale;

	/**
	 * Recorded once in onScaleBegin and reused for every setScale during that gesture, so the zoom
	 * centre does not follow the fingers.
	 */
	private int mFocusX, mFocusY;

	/**
	 * Milliseconds between the end of a gesture and scroll animation being turned back on.
	 */
	private final static long DELAY_TIME_SET_SCROLL_ANIMATION_ENABLE = 100;

	public ComicScaleGestureListener(Context context, PageViewComic view, Callback callback) {
		mHandler = new Handler(Looper.getMainLooper());
		// スケーリング終了後、遅延してスクロールアニメーションを再度有効にする
		mSetScrollAnimationEnableRunnable = new Runnable() {
			@Override
			public void run() {
				mView.setScrollAnimationEnabled(true);
			}
		};
		mContext = context;
		mView = view;
		mCallback = callback;
		mIsScaling = new AtomicBoolean(false);

		mScale = 1.0f;
	}

	public void cancelScale() {
		mHandler.removeCallbacks(mSetScrollAnimationEnableRunnable);
		mView.setScrollAnimationEnabled(true);
		mIsScaling.set(false);
	}

	public float getScale() {
		return mScale;
	}

	@Override
	public boolean onScale (ScaleGestureDetector detector) {
		Log.d("onScale : " + detector.getScaleFactor());

		if (!mIsScaling.get()) {
			return false;
		}

		// Scale factors multiply. At scale 2.0, a factor of 1.5 gives 3.0, while a factor of 2.5
		// gives 5.0, which is clamped to 4.0.
		float newScale = mScale * detector.getScaleFactor();
		if (newScale < 1.0f) {
			newScale = 1.0f;
		} else if (newScale > 4.0f) {
			newScale = 4.0f;
		}

		// The callback fires only when the clamped value changes, so pinching further past a limit
		// sends nothing.
		if (newScale != mScale) {
			mScale = newScale;
			mCallback.setScale(mScale, mFocusX, mFocusY);
		}

		Log.d("scale : " + mScale);
		return true;
	}

	@Override
	public boolean onScaleBegin (ScaleGestureDetector detector) {
		Log.d("onScaleBegin : " + detector.getScaleFactor());

		// スケーリング中はスクロールアニメーションを止めて無効にする
		mHandler.removeCallbacks(mSetScrollAnimationEnableRunnable);
		mView.stopScrollAnimation();
		mView.setScrollAnimationEnabled(false);
		mFocusX = (int)detector.getFocusX();
		mFocusY = (int)detector.getFocusY();
		mIsScaling.set(true);

		mCallback.onScaleBegin(mScale);

		return super.onScaleBegin(detector);
	}

	@Override
	public void onScaleEnd (ScaleGestureDetector detector) {
		Log.d("onScaleEnd : " + detector.getScaleFactor());

		mCallback.onScaleEnd(mScale);

		super.onScaleEnd(detector);

		mHandler.removeCallbacks(mSetScrollAnimationEnableRunnable);
		mHandler.postDelayed(mSetScrollAnimationEnableRunnable, DELAY_TIME_SET_SCROLL_ANIMATION_ENABLE);

		mIsScaling.set(false);
	}

	public boolean scaleGestureIsInProgress() {
        return mIsScaling.get();
    }

	public void setScale(float scale) {
		mScale = scale;
	}

}
