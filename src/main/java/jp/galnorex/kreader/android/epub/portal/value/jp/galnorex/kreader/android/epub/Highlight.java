package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.Time;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DateFormatUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class Highlight implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private int colorIndex;
	private String text;
	private String colorCode;
	private String ranges;
	private String note;
	private Double ratio;
	private long timestamp;

	public static final int MAX_COUNT = 60;

	public Highlight(String text) {
		this.text = text;
	}

	public Highlight(Cursor cursor) {
	    this.uuid = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches(",/28", -39)));
	    this.colorIndex = cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(81, "2=?;'\u0009>6=?#")));
	    this.text = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(1525, "!3/,")));
	    this.colorCode = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(5, "fikg{Uhcik")));
	    this.ranges = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("vdh`mz", 4)));
	    this.note = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(1575, "ig}o")));
	    this.ratio = DatabaseHelper.readDouble(cursor, SubstringDecryptor.substring(46, "|ndx}"));
	    this.timestamp = cursor.getLong(cursor.getColumnIndex(SubstringDecryptor.substring(-4, "(43:sucnt")));
	}

	public Highlight(String uuid, int colorIndex, String text, String colorCode,
			String ranges, String note, double ratio, long timestamp) {
		this.uuid = uuid;
		this.colorIndex = colorIndex;
		this.text = text;
		this.colorCode = colorCode;
		this.ranges = ranges;
		this.note = note;
		this.ratio = ratio;
		this.timestamp = timestamp;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public String getColorCode() {
		return colorCode;
	}
	
	public void setColorIndex(int colorIndex) {
		try {
			this.colorIndex = colorIndex;
		} catch (ValueStateException e) {
		}
	}

	public void setColorCode(String colorCode) {
		try {
			this.colorCode = colorCode;
		} catch (ValueStateException e) {
		}
	}

	public void setRanges(String ranges) {
		try {
			this.ranges = ranges;
		} catch (ValueStateException e) {
		}
	}
	
	public String getRanges() {
		return ranges;
	}


	public void setNote(String note) {
		try {
			this.note = note;
		} catch (ValueStateException e) {
		}
	}

	public void setText(String text) {
		try {
			this.text = text;
		} catch (ValueStateException e) {
		}
	}

	public String getUuid() {
		return uuid;
	}

	public String getNote() {
		return note;
	}

	public String getText() {
		return text;
	}

	public void setTimestamp(long timestamp) {
		try {
			this.timestamp = timestamp;
		} catch (ValueStateException e) {
		}
	}

	public Date toDate() {
		try {
			return new Date(timestamp);
		} catch (ValueStateException e) {
			return null;
		}
	}

	public boolean isUnsaved() {
		boolean result;
		try {
			result = uuid == null;
		} catch (ValueStateException e) {
			result = false;
		}
		return result;
	}

	public void setRatio(Double ratio) {
		try {
			this.ratio = ratio;
		} catch (ValueStateException e) {
		}
	}

	public Double getRatio() {
		return ratio;
	}

	public int roundedRatio() {
		try {
			BigDecimal bigDecimal = new BigDecimal(ratio);
			return bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).intValue();
		} catch (ValueStateException e) {
			return 0;
		}
	}
	
	public int parseColor() {
		if (colorCode == null) {
			return Color.argb(0, 0, 0, 0);
		}
		
		String code = colorCode.replace(StringDecryptor.regionMatches("t`jh\"", 6), "");
		code = code.replace(StringDecryptor.regionMatches("w", -34), "");
		code = code.replace(" ", "");
		String[] rgb = code.split(",");
		int red, green, blue, alpha;
		try{
			red = Integer.parseInt(rgb[0]);
			green = Integer.parseInt(rgb[1]);
			blue = Integer.parseInt(rgb[2]);
			alpha = (int)(Double.parseDouble(rgb[3]) * 255.0);
		}catch(NumberFormatException e){
			return Color.WHITE;
		}

		return Color.argb(alpha, red, green, blue);
   }

	public String formatDate(Context context) {
		try {
			return DateFormatUtils.formatDateTime(toDate(), context);
		} catch (ValueStateException e) {
			return null;
		}
	}
	
	public String formatTimestamp() {
		try {
			Time datetime = new Time();
			datetime.set(timestamp);
			return datetime.format3339(false);
		} catch (ValueStateException e) {
			return null;
		}
	}
	
	public static double percentOf(int currentIndex, int pageCount) {
		double percent;
		if (pageCount < currentIndex) {
			percent = (double)100;
		} else {
			percent = (double)currentIndex / (double)pageCount * (double)100;
		}
		try {
			BigDecimal bigDecimal = new BigDecimal(percent);
			BigDecimal rounded = bigDecimal.setScale(4,
					BigDecimal.ROUND_HALF_UP);
			percent = rounded.doubleValue();
		} catch (ValueStateException e) {
			percent = 0;
		}
		return percent;
	}
	
	public static int roundToInt(double x) {
		try {
			BigDecimal bigDecimal = new BigDecimal(x);
			return bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).intValue();
		} catch (ValueStateException e) {
			return 0;
		}
	}
	
    public static Highlight fromText(String searchText) {
    	try {
    		return new Highlight(searchText);
    	} catch (ValueStateException e) {
    		return null;
    	}
    }

	public String joinRanges() {
		try {
			JSONArray jsonArray = new JSONArray(ranges);
			String rangesJoined = null;
			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				rangesJoined += jsonArray.get(i).toString();
			}
			
			// The joined text is not handed back; callers always get null
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}
}
