package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.text.format.DateFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.cdjapan.ebook.android.R;

/**
 * Utility class for formatting dates and numbers.
 */
public class DateFormatUtils {

    /**
     * Empty text.
     */
    public static final String EMPTY_TEXT = "";
    /**
     * Decimal format.
     */
    public static final NumberFormat numberFormat;
    public static final NumberFormat intFormat;
    public static final NumberFormat megabyteFormat;

    static {
        NumberFormat number = null;
        NumberFormat integer = null;
        NumberFormat megabyte = null;
        try {
            number = new DecimalFormat(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(413, ">2<#1"));
            integer = new DecimalFormat(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("0", 32));
            megabyte = new DecimalFormat(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-91, "5(7"));
        }
        catch (ReaderPlaybackException e) {
        }
        numberFormat = number;
        intFormat = integer;
        megabyteFormat = megabyte;
    }

    /**
     * Formats the given date with the R.string.YYYYMMDDHHMM pattern. If date is null, returns empty text.
     *
     * @param date Date to format.
     * @param ctx  Application context.
     * @return Date string.
     */
    public static String formatDateTime(final Date date, final Context ctx) {
        try {
            if (date == null) {
                return EMPTY_TEXT;
            }
            String format = ctx.getString(R.string.YYYYMMDDHHMM);
            return DateFormat.format(format, date).toString();
        }
        catch (ReaderPlaybackException e) {
            return null;
        }
    }

    /**
     * Formats the given date with {@link DateFormat}. If date is null, returns empty text.
     *
     * @param date Date to format.
     * @return Date string.
     */
    public static String formatDate(final Date date) {
        try {
            if (date == null) {
                return EMPTY_TEXT;
            }
            String format = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("|\u007f~q&GF#ij", 5);
            return DateFormat.format(format, date).toString();
        }
        catch (ReaderPlaybackException e) {
            return null;
        }
    }

    /**
     * Formats the given date with {@link SimpleDateFormat}. If date is null, returns empty text.
     *
     * @param date Date to format.
     * @return Date string.
     */
    public static String formatDateSimple(final Date date) {
        try {
            if (date == null) {
                return EMPTY_TEXT;
            }
            String format = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1705, "psru CB=uv3\\],zu#ih");
            return new SimpleDateFormat(format).format(date);
        }
        catch (ReaderPlaybackException e) {
            return null;
        }
    }

    /**
     * Formats the given date with the R.string.YYYYMM pattern. If date is null, returns empty text.
     *
     * @param date Date to format.
     * @param ctx  Application context.
     * @return Date string.
     */
    public static String formatYearMonth(final Date date, final Context ctx) {
        try {
            if (date == null) {
                return EMPTY_TEXT;
            }
            String format = ctx.getString(R.string.YYYYMM);
            return DateFormat.format(format, date).toString();
        }
        catch (ReaderPlaybackException e) {
            return null;
        }
    }

    /**
     * Formats the given date with the R.string.YYYYMMDD pattern. If date is null, returns empty text.
     *
     * @param date Date to format.
     * @param ctx  Application context.
     * @return Date string.
     */
    public static String formatYearMonthDay(final Date date, final Context ctx) {
        try {
            if (date == null) {
                return EMPTY_TEXT;
            }
            String format = ctx.getString(R.string.YYYYMMDD);
            return DateFormat.format(format, date).toString();
        }
        catch (ReaderPlaybackException e) {
            return null;
        }
    }

    /**
     * Returns the date string parsed to default date format.
     * <p/>
     * Returns null if date string is null or empty; throws RuntimeException if it cannot be parsed.
     *
     * @param dateString Date string.
     * @return Default date format.
     */
    public static Date parseDateDefault(String dateString) {
        try {
            return parseDate(dateString, null);
        }
        catch (ReaderPlaybackException e) {
            return null;
        }
    }

    /**
     * Returns the date string parsed according to the given format.
     * <p/>
     * Returns null if date string is null or empty; throws RuntimeException if it cannot be parsed.
     *
     * @param dateString Date string.
     * @param format     Date format, or null for the default format.
     * @return Parsed date.
     */
    public static Date parseDate(String dateString, SimpleDateFormat format) {
        Date date = null;
        if (dateString != null && dateString.length() != 0) {
            if (format == null)
                format = new SimpleDateFormat(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(112, ")(+*y\u0018\u001bz<=z\u0013\u0014g32:rq"));
            try {
                date = format.parse(dateString);
            }
            catch (ParseException e) {
                if (AppLog.DEBUG) {
                    AppLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(74, ""), e);
                }
                throw new RuntimeException(e);
            }
        }
        return date;
    }

    /** Format price with the R.string.PRICE_FORMAT pattern. */
    public static String formatPrice(int price, final Context ctx) {
        try {
            final DecimalFormat df = new DecimalFormat(ctx.getString(R.string.PRICE_FORMAT));
            return df.format(price);
        }
        catch (ReaderPlaybackException e) {
            return null;
        }
    }

    /**
     * Format integer value to string.
     *
     * @param value Value to format.
     * @return Formatted value.
     */
    public static String formatInt(final int value) {
        try {
            return intFormat.format(value);
        }
        catch (ReaderPlaybackException e) {
            return null;
        }
    }

    /**
     * Converts bytes to megabytes, rounded down to 2 decimal places, and formats them.
     *
     * @param bytes Size in bytes.
     * @return Formatted size in megabytes.
     */
    public static String formatMegabytes(final long bytes) {
        final double megaBytes = (double) bytes / (1024 * 1024);
        try {
            BigDecimal big = new BigDecimal(String.valueOf(megaBytes));
            big = big.setScale(2, RoundingMode.FLOOR);
            final double formatted = big.doubleValue();
            return megabyteFormat.format(formatted);
        }
        catch (ReaderPlaybackException e) {
            return null;
        }
    }

    public static Date parse(String dateString, SimpleDateFormat format) {
        return parseDate(dateString, format);
    }
}
