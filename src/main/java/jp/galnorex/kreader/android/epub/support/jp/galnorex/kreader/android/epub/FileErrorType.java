package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public enum FileErrorType {
    /**
     * Its only value, so every file error reads as this kind.
     */
    DIRECTORY_NOT_CREATED
}
