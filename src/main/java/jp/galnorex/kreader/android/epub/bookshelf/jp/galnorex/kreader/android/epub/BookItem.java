package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

public class BookItem extends BookmarkItem {
    public BookItem(String key) {
        super(key);
    }

    /**
     * The data path, title and page go to BookmarkItem as given.
     */
    public BookItem(String key, String dataPath, String title, long page) {
        super(key, dataPath, title, page);
    }
}
