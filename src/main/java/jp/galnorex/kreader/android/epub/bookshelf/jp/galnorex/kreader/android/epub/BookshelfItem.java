package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

public class BookshelfItem extends BookmarkItem {
    /**
     * This adds nothing to BookmarkItem beyond the key it is built with.
     */
    public BookshelfItem(String key) {
        super(key);
    }
}
