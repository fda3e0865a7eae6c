package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** Where a queued download is kept: the book's usual place (DEFAULT) or one of the StorageConstants places. */
public enum MemoryConfig {
    DEFAULT,
    INTERNAL,
    EXTERNAL,
    /**
     * The three places match StorageConstants' three by name.
     */
    SD_CARD;

    /** The app's cache folder lies in its own storage. */
    public static final MemoryConfig CACHE_TYPE = INTERNAL;
}
