/*
 * Shows one book cover as a RelativeLayout: the cover image, plus optional touch overlay,
 * bookmark, download indicator and progress bar. resize fits the cover inside a box while keeping
 * its aspect ratio and stores the result in width, height and bounds. setPosition then moves
 * contentRect, and setLayoutParams turns contentRect into AbsoluteLayout params. bookImage must
 * hold a drawable before resize runs, and touchFilter must be set before a touch-up arrives. On
 * touch-up the view reports its BookEntry to the shelf callback or, if touch is not allowed, calls
 * its click listener.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.cdjapan.ebook.android.R;

public class BookView extends RelativeLayout {

	/**
	 * The cover child, with id BookView_BookImage; the bookmark aligns to its right edge through
	 * that id.
	 */
	public ImageView bookImage;
	private BookEntry item;
	private final Context context;

	private int gravity;
	/**
	 * The cover rectangle relative to contentRect, set by resize; it stays null until resize runs,
	 * so centerAt needs resize first.
	 */
	private Rect bounds;
	private OnClickListener clickListener;
	private ImageView touchOverlay;
	private ImageView bookmarkImage;
	/**
	 * The area the view occupies in parent coordinates: setPosition sets its left and top, resize
	 * sets its size.
	 */
	private final Rect contentRect = new Rect();
	private Bookshelf.ItemCallback callback;
	private TouchFilter touchFilter;
	/**
	 * The scaled cover size from resize; it is 0 before then, which also gives 0-sized overlays
	 * and indicators.
	 */
	private int width;
	private int height;

	public void setDimmed(final boolean dimmed) {
		if (dimmed) {
			// 176 of 255 leaves the cover about 69% opaque.
			this.bookImage.setAlpha(176);
		} else {
			this.bookImage.setAlpha(255);
		}
	}
	
	public void removeTouchOverlay() {
		if (this.touchOverlay != null) {
			removeView(touchOverlay);
		}
		this.touchOverlay = null;
	}
	
	/**
	 * Each call adds a new overlay and replaces the field, so removeTouchOverlay only removes the
	 * overlay added last.
	 */
	public void addTouchOverlay() {
		touchOverlay = new ImageView(context);
		touchOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
		touchOverlay.setImageResource(R.drawable.book_touch_overlay);
		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(width, height);
		addView(touchOverlay, viewLayoutParams);
	}

	public void addBookmark() {
		bookmarkImage = new ImageView(context);
		bookmarkImage.setImageResource(R.drawable.shiori);
		bookmarkImage.setAdjustViewBounds(true);
		RelativeLayout.LayoutParams labellayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Aligning to the cover's id keeps the bookmark on the cover's right edge after any
		// resize.
		labellayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.BookView_BookImage);
		labellayout.setMargins(0, 0, 0, 0);
		bookmarkImage.setLayoutParams(labellayout);
		addView(bookmarkImage);
	}

	public void addDownloadIndicator() {
		// Removing any earlier indicator first keeps a single view with this id, so
		// showDownloadIndicator finds it.
		View target = findViewById(R.id.bookshelfDownloadIndicator);
		if (target != null) {
			removeView(findViewById(R.id.bookshelfDownloadIndicator));
		}

		ProgressBar indicator = new ProgressBar(context);
		indicator.setId(R.id.bookshelfDownloadIndicator);
		Display d = ((WindowManager)context.getSystemService(StringDecryptor.regionMatches("tmkbh\u007f", 3))).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		RelativeLayout.LayoutParams layouParams = new RelativeLayout.LayoutParams(width,height);
		indicator.setLayoutParams(layouParams);
		// Starts hidden; showDownloadIndicator makes it visible.
		indicator.setVisibility(View.INVISIBLE);
		addView(indicator);
	}

	/**
	 * Places a width×height cover inside contentRect by gravity. For example, with a content width
	 * of 200, a cover width of 150 and CENTER_HORIZONTAL, left = 25 and right = 175. Any unmatched
	 * gravity leaves the offset at 0.
	 */
	private final Rect computeBounds() {
		final int contentWidth = contentRect.width(), contentHeight = contentRect.height();
		final Rect bounds = new Rect();
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			bounds.left = 0;
			break;
		case Gravity.RIGHT:
			bounds.left = contentWidth - width;
			break;
		case Gravity.CENTER_HORIZONTAL:
			bounds.left = (contentWidth - width) / 2;
			break;
		}
		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.TOP:
			bounds.top = 0;
			break;
		case Gravity.BOTTOM:
			bounds.top = contentHeight - height;
			break;
		case Gravity.CENTER_VERTICAL:
			bounds.top = (contentHeight - height) / 2;
			break;
		}
		bounds.right = bounds.left + width;
		bounds.bottom = bounds.top + height;
		return bounds;
	}

	/**
	 * Needs a drawable on bookImage, because its intrinsic size sets the aspect ratio. It updates
	 * both this.width/height and the image's layout params.
	 */
	public void resize(final int width, final int height) {
		contentRect.right = contentRect.left + width;
		contentRect.bottom = contentRect.top + height;
		int bookwidth = bookImage.getDrawable().getIntrinsicWidth();
		int bookHeight = bookImage.getDrawable().getIntrinsicHeight();
		// Compares aspect ratios by cross-multiplying and scales by the tighter side. For a
		// 300×400 cover in a 150×150 box, 45000 < 60000, so ratio = 150/400 = 0.375, which gives
		// 112×150.
		float ratio = (bookwidth * height < width * bookHeight) ? (float)height / bookHeight : (float)width / bookwidth;
		this.width = bookImage.getLayoutParams().width = (int)(bookwidth * ratio);
		this.height = bookImage.getLayoutParams().height = (int)(bookHeight * ratio);
		bounds = computeBounds();
		// The override ignores its argument and rebuilds params from contentRect, so null is
		// enough.
		setLayoutParams(null);
	}

	public void centerAt(final int x, final int y) {
		setPosition(x - bounds.width() / 2, y - bounds.height() / 2);
	}

	/**
	 * Resizes before positioning, because setPosition keeps whatever size contentRect already has.
	 */
	public void setBounds(final Rect bounds) {
		resize(bounds.width(), bounds.height());
		setPosition(bounds.left, bounds.top);
	}

	public void setPosition(final int x, final int y) {
		// Captures the current size so that the move keeps it.
		final int width = contentRect.width(), height = contentRect.height();
		contentRect.left = x;
		contentRect.right = x + width;
		contentRect.top = y;
		contentRect.bottom = y + height;
		setLayoutParams(null);
	}

	public Rect getBounds() {
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(40, "ij~~maGbqvw3") + bounds);
		}
		return bounds;
	}

	/**
	 * Only acts on a change. The constructor calls this before bookImage exists, which works
	 * because this path never touches bookImage.
	 */
	@Override
	public void setGravity(final int gravity) {
		if (this.gravity != gravity) {
			this.gravity = gravity;
			computeBounds();
			super.setGravity(gravity);
		}
	}

	/**
	 * Ignores params. With no drawable yet, it only copies contentRect's size onto the cover image
	 * and leaves the view's own params untouched.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (bookImage.getDrawable() == null) {
			bookImage.getLayoutParams().width = contentRect.width();
			bookImage.getLayoutParams().height = contentRect.height();
			return;
		}
		setGravity(gravity);
		AbsoluteLayout.LayoutParams absParams = new AbsoluteLayout.LayoutParams(
				contentRect.width(),  contentRect.height() ,
				contentRect.left, contentRect.top);
		Display d = ((WindowManager)context.getSystemService(StringDecryptor.regionMatches("xy\u007fv|c", 2703))).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		// Adds 4 scaled pixels (8 px at scaledDensity 2), matching the bottom margin placed under
		// the cover in the constructor.
		absParams.height += (int) (4 * dm.scaledDensity);
		absParams.y += 0;
		super.setLayoutParams(absParams);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		// touchFilter is dereferenced here without a null check.
		case MotionEvent.ACTION_UP:
			// もし、タッチが許可されているならば、
			if (touchFilter.allowTouch()) {
				// コールバックがあれば、この項目の選択を通知する
				if (getCallback() != null) {
					getCallback().onItemSelected(getItem());
				}
				break;
			}
			// 許可されていないなら、クリックリスナーを呼ぶ
			if (getClickListener() != null) {
				getClickListener().onClick(this);
			}
			break;
		}
		// The event always reaches RelativeLayout too, and its result is returned.
		return super.onTouchEvent(event);
	}

	/**
	 * Returns the live rectangle rather than a copy, so a caller's changes alter the stored
	 * position and size.
	 */
	public Rect getContentRect() {
		return contentRect;
	}

	public void setTouchFilter(final TouchFilter touchFilter) {
		this.touchFilter = touchFilter;
	}

	/** タッチイベントの ［許可」状態チェックをする interface */
	public interface TouchFilter {
		/**
		 * @return ［タッチ」が許されるならば true
		 */
		boolean allowTouch();
	}

	public Bookshelf.ItemCallback getCallback() {
		return callback;
	}

	public void setCallback(Bookshelf.ItemCallback callback) {
		this.callback = callback;
	}

	public OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * The cover starts with 0×0 layout params until resize or setLayoutParams gives it a size.
	 */
	public BookView(final Context context, final int gravity) {
		super(context);
		this.context = context;
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(4, "Fjil^`o|,j|nfxfj)%n") + Integer.toHexString(gravity));
		}

		this.setGravity(gravity);
		bookImage = new ImageView(context);
		bookImage.setId(R.id.BookView_BookImage);
		bookImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		// Get Deice Pixel
		Display d = ((WindowManager)context.getSystemService(StringDecryptor.regionMatches("-2291(", -6))).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		// This 4-scaled-pixel gap under the cover is the same amount setLayoutParams adds to the
		// view's height.
		viewLayoutParams.setMargins(0, 0, 0, (int) (4 * dm.scaledDensity));
		addView(bookImage, viewLayoutParams);
	}

	/**
	 * The target bounds come from the cover's current layout size, so they are 0×0 if no size has
	 * been set yet.
	 */
	public void bindItem(final BookEntry item) {
		this.item = item;
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(6, "nbanb\u007f,0.") + bookImage.getLayoutParams().height);
			AppLog.logDebug(SubstringDecryptor.substring(97, "6+'0-fzh")  + bookImage.getLayoutParams().width);
		}
		Rect bounds = new Rect(0, 0, bookImage.getLayoutParams().width, bookImage.getLayoutParams().height);
		CoverImageLoader.load(item.getCoverPath(),
				item.getCoverKey(), bookImage, context, null, bounds, true);
	}

	public BookEntry getItem() {
		return item;
	}

	public void startScaleAnimation() {
		float startXScale = (float) 1.2;
		float endXScale = (float) 1;
		float startYScale = (float)(1.2);
		float endYScale = (float)(1);
		// Shrinks from 120% to 100% over 300 ms. This constructor takes absolute pivots, so it
		// scales about the point 50 px from the left and top.
		ScaleAnimation mScaleAnime = new ScaleAnimation(startXScale, endXScale, startYScale, endYScale, 50.0F, 50.0F);
		mScaleAnime.setDuration(300);
		startAnimation(mScaleAnime);
	}

	/** ダウンロード進捗バーを追加します */
	public void addDownloadProgress() {
		FrameLayout indicatorFrame = null;
		View target = null;
		target = findViewById(R.id.bookshelfDownloadProgress);
		if (target == null) {
			indicatorFrame = new FrameLayout(context);
			indicatorFrame.setId(R.id.bookshelfDownloadIndicatorFram);
			ProgressBar indicator = PlaybackQueue.ensureProgressBar(context);
			ViewParent rootView = PlaybackQueue.ensureProgressBar(context).getParent();
			// Runs at most once, because rootView is cleared inside; it empties the bar's current
			// parent of every child so the bar can be re-added here.
			while (rootView != null) {
				((ViewGroup)indicator.getParent()).removeAllViews();
				rootView = null;
			}
			indicator.setId(R.id.bookshelfDownloadProgress);
			Display d = ((WindowManager)context.getSystemService(StringDecryptor.regionMatches(">#%(\"9", 585))).getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			d.getMetrics(dm);
			// The bar spans 80% of the cover width (120 px for a width of 150) and is 4 scaled
			// pixels tall.
			RelativeLayout.LayoutParams layouParams = new RelativeLayout.LayoutParams((int)(width * 0.80), (int) (4 * dm.scaledDensity));
			// A top margin equal to the cover height puts the bar directly below the cover.
			layouParams.setMargins(0, height, 0, 0);
			layouParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			indicatorFrame.setLayoutParams(layouParams);
			indicatorFrame.addView(indicator);
			addView(indicatorFrame);
			return;
		}
	}

	/** インジケーターの表示をします **/
	public void showDownloadIndicator() {
		// Only finds the indicator created by addDownloadIndicator; if that was never called,
		// nothing happens.
		View target = findViewById(R.id.bookshelfDownloadIndicator);
		if (target != null) {
			findViewById(R.id.bookshelfDownloadIndicator).setVisibility(View.VISIBLE);
		}
	}
}
