/*
 * Covers or uncovers an activity's decor view with a white FrameLayout that consumes every touch.
 * The overlay is found by a tag built the same way on both paths. Blocking adds an overlay only
 * when none with that tag exists, and unblocking removes the one found, so repeating a call with
 * the same flag changes nothing.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.cdjapan.ebook.android.R;

public class TouchBlocker {

	/**
	 * 画面をタップできないようにブロックする。
	 */
	public static void setTouchBlocked(Activity act, boolean isBlocked) {
		String tag = TouchBlocker.class.getSimpleName();
		
		if (AppLog.DEBUG) {
			AppLog.logDebug(String.format(StringDecryptor.regionMatches("", 135),
					tag, act.getLocalClassName(), isBlocked));
		}
		
		ViewGroup content = (ViewGroup) act.getWindow().getDecorView();
		// Both the block and unblock paths build this same tag from the simple class name plus a
		// string from StringDecryptor, which is how a later call finds the overlay.
		tag += StringDecryptor.regionMatches("@\"-- / 4", -65);
		
		int color = act.getResources().getColor(R.color.white);

		if (isBlocked) {
			if (content.findViewWithTag(tag) == null) {

				FrameLayout touchBlocker = new FrameLayout(
						act.getApplicationContext());
				touchBlocker.setTag(tag);
				touchBlocker.setBackgroundColor(color);

				// Returning true consumes every event, so views beneath never receive it.
				// performClick on ACTION_UP runs the overlay's own click handling, and none is set
				// here.
				touchBlocker.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.performClick();
						}
						return true;
					}
				});

				// Added as the last child, the overlay is drawn above the decor view's existing
				// children.
				content.addView(touchBlocker);
			}
		} else {
			View touchBlocker = content.findViewWithTag(tag);
			if (touchBlocker != null) {
				content.removeView(touchBlocker);
			}
		}
	}
}
