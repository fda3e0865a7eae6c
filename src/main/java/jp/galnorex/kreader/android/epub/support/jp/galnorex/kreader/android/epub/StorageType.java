package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/**
 * Storage places of a book file (INTERNAL, EXTERNAL_FILES, SD_CARD), and the two storage settings
 * the preference screen moves: purchased books (ENTRY) and imported books (INFO).
 */
public enum StorageType {
    INTERNAL,
    EXTERNAL_FILES,
    SD_CARD,
    ENTRY,
    INFO
}
