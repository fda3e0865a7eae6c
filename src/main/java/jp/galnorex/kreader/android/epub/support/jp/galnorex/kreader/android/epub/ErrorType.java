package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** What an error report from the download service is about. */
public enum ErrorType {
    /**
     * A report is exactly one of these two kinds.
     */
    NO_RESULT,
    EXCEPTION
}
