/*
 * Holds one book's reading position: title, book id, page index, percent read and an update time
 * in milliseconds. It is built either from explicit values or from a database cursor row. Only the
 * cursor constructor fills pageCount, which getId prefers over pageIndex. fromTitle makes a
 * placeholder whose -1 markers isDone detects. percentTo calls the static percentOf, and
 * getPercentInt truncates the same way roundToInt does.
 */
package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import java.math.BigDecimal;
import java.util.Date;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DateFormatUtils;

public class ReadingProgress {
	/**
	 * Leaves pageCount null, so getId on such an entry returns the page index.
	 */
	public ReadingProgress(String title, String bookId,
			int pageIndex, double percent, long updatedAt) {
		this.title = title;
		this.bookId = bookId;
		this.pageIndex = new Integer(pageIndex);
		this.percent = new Double(percent);
		this.updatedAt = updatedAt;
	}

	public ReadingProgress(Cursor cursor) {
		this.pageCount = new Integer(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("Erx", -70))));
		this.title = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Scobu", -116)));
		this.bookId = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(6, "Ykgjk\u007feb`")));
		this.pageIndex = new Integer(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("[ug`mVcehhv", 4))));
		// Percent is read through DatabaseHelper.readDouble by column name rather than by column
		// index.
		this.percent = DatabaseHelper.readDouble(cursor, StringDecryptor.regionMatches("\\t`tdmg~", 3));
		this.updatedAt = cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("\u0012;?40&60\n7#", 77)));
	}
	
	private String title;
	private String bookId;
	private Integer pageCount;
	private Integer pageIndex;
	private Double percent;
	private long updatedAt;

	/** As a bookmark: its row id in the store (the first column read, kept in pageCount); its page when not stored. */
	public int getId() {
		if (pageCount != null) {
			return pageCount.intValue();
		}
		// Example: pageCount null and pageIndex 7 gives 7; pageCount 12 gives 12 whatever the page
		// index.
		return pageIndex == null ? -1 : pageIndex.intValue();
	}

	/** As a bookmark: the name the user gave it. */
	public String getName() {
		return title;
	}

	/** As a bookmark: where it points to. */
	public String getLocation() {
		return bookId;
	}

	public String getTitle() {
		return title;
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public String getBookId() {
		return bookId;
	}

	public Date getUpdatedDate() {
		try {
			// Treats updatedAt as milliseconds since the epoch; the -1 from fromTitle becomes one
			// millisecond before it.
			return new Date(updatedAt);
		} catch (ValueFormatException e) {
			return null;
		}
	}

	public Double getPercent() {
		return percent;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public int getPercentInt() {
		int result;
		try {
			BigDecimal decimal = new BigDecimal(percent);
			// Truncates toward zero: 42.9 gives 42, and the -1 percent of a fromTitle entry gives
			// -1.
			result = decimal.setScale(0, BigDecimal.ROUND_DOWN).intValue();
		} catch (ValueFormatException e) {
			result = 0;
		}
		return result;
	}

	public void setPercent(double percent) {
		try {
			this.percent = percent;
		} catch (ValueFormatException e) {
		}
	}

	public void setPageIndex(int pageIndex) {
		try {
			this.pageIndex = new Integer(pageIndex);
		} catch (ValueFormatException e) {
		}
	}

	// True while the entry still holds the defaults set by fromTitle
	public boolean isDone() {
		boolean result;
		try {
			// Title and percent are not checked, so changing only those keeps the entry counted as
			// done.
			result = bookId == null && pageIndex == -1
					&& updatedAt == -1;
		} catch (ValueFormatException e) {
			result = false;
		}
		return result;
	}
	
	public String formatUpdatedDate(Context context) {
		try {
			return DateFormatUtils.formatDateTime(getUpdatedDate(), context);
		} catch (ValueFormatException e) {
			return null;
		}
	}
	
	public String formatUpdatedAt() {
		try {
			Time datetime = new Time();
			// format3339(false) yields a full RFC 3339 date-time string rather than a date-only
			// one.
			datetime.set(updatedAt);
			return datetime.format3339(false);
		} catch (ValueFormatException e) {
			return null;
		}
	}
	
	public void setUpdatedAt(long updatedAt) {
		try {
			this.updatedAt = updatedAt;
		} catch (ValueFormatException e) {
		}
	}
	
	public void setTitle(String title) {
		try {
			this.title = title;
		} catch (ValueFormatException e) {
		}
	}

	public void setBookId(String bookId) {
		try {
			this.bookId = bookId;
		} catch (ValueFormatException e) {
		}
	}
	
	public String percentTo(int pageIndex) {
		try {
			// The argument serves as the page count: page 30 against 120 gives 25.0, returned as
			// "25.0".
			double percent = percentOf(this.pageIndex, pageIndex);
			return percent + "";
		} catch (ValueFormatException e) {
			return null;
		}
	}

	public static double percentOf(int currentIndex, int pageCount) {
		double percent;
		// Past the end the value is pinned to 100; equal indexes reach 100 through the division.
		if (pageCount < currentIndex) {
			percent = (double) 100;
		} else {
			percent = (double) currentIndex / (double) pageCount * (double) 100;
		}
		try {
			BigDecimal bigDecimal = new BigDecimal(percent);
			// Keeps four decimals, half up: 1 of 3 gives 33.333... then 33.3333, and 2 of 3 gives
			// 66.6667.
			BigDecimal rounded = bigDecimal.setScale(4,
					BigDecimal.ROUND_HALF_UP);
			percent = rounded.doubleValue();
		} catch (ValueFormatException e) {
			percent = 0;
		}
		return percent;
	}

	public static int roundToInt(double x) {
		int result;
		try {
			BigDecimal bigDecimal = new BigDecimal(x);
			// Truncates toward zero despite the name: 2.9 gives 2, -2.9 gives -2.
			result = bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).intValue();
		} catch (ValueFormatException e) {
			result = 0;
		}
		return result;
	}

    public static ReadingProgress fromTitle(String title) {
    	try {
    		// pageIndex, percent and updatedAt all start at -1 and bookId at null, the values
    		// isDone checks.
    		return new ReadingProgress(title, null, -1, -1, -1);
    	} catch (ValueFormatException e) {
    		return null;
    	}
    }
}
