package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/**
 * Its single value, so every error is reported as UNKNOWN.
 */
public enum ErrorKind {
    UNKNOWN
}
