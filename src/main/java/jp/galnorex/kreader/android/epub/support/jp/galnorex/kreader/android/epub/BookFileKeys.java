package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/**
 * Short names for the two file-map keys, with the same strings as BookDetailKeys.
 */
public class BookFileKeys {
    public static final String PRIMARY = BookDetailKeys.PRIMARY_FILE;
    public static final String SECONDARY = BookDetailKeys.SECONDARY_FILE;
}
