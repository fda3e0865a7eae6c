package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/**
 * Only two kinds exist, so a switch over this enum covers every case with both.
 */
public enum ContentErrorType {
    INVALID_CONTENT,
    READ_ERROR
}
