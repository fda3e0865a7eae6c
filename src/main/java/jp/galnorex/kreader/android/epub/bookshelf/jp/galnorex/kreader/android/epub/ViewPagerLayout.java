/*
 * Lays out its children as a LinearLayout and reports each layout pass to the
 * BookshelfViewPagerActivity that created it. When debug logging is on, it first logs its edges,
 * its measured size, and its parent's measured size.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.view.View;
import android.widget.LinearLayout;

import jp.galnorex.kreader.android.epub.bookshelf.BookshelfViewPagerActivity;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

public class ViewPagerLayout extends LinearLayout {
	/**
	 * Set once in the constructor; it receives onLayoutChanged on every layout pass.
	 */
	private BookshelfViewPagerActivity pager;

	public ViewPagerLayout(BookshelfViewPagerActivity c) {
		super(c);
		pager = c;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each debug message is built only when AppLog.DEBUG is set, so the string concatenation
		// is skipped otherwise.
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(645, "Hcf{|xbbjXfuf1|zYwnwln3") + l + SubstringDecryptor.substring(134, "*'") + t
					+ StringDecryptor.regionMatches("-\"", 33) + r + SubstringDecryptor.substring(-15, "}r") + b + ")");
		}
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(2107, "ottm\"h") + this.getMeasuredWidth() + StringDecryptor.regionMatches("&\u007f(", 6)
					+ this.getMeasuredHeight() + ")");
		}
		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(329, "9+9)#:g") + this.getParent() + StringDecryptor.regionMatches("ylz", 80)
					+ ((View) this.getParent()).getMeasuredWidth() + SubstringDecryptor.substring(4, "$}&") + ((View) this.getParent()).getMeasuredHeight()
					+ ")");
		}
		// Runs after super.onLayout, so the children are already positioned when the activity
		// receives the new edges l, t, r and b.
		pager.onLayoutChanged(l, t, r, b);
	}
}
