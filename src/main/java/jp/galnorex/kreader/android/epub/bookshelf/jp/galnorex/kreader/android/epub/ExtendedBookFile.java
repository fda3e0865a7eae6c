package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

public class ExtendedBookFile extends BookmarkItem {
    /**
     * This adds nothing to BookmarkItem beyond the key it is built with.
     */
    public ExtendedBookFile(String key) {
        super(key);
    }
}
