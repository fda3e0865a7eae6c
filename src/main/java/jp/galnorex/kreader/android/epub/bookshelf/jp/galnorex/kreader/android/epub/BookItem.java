package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

public class BookItem extends BookmarkItem {
    public BookItem(String key) {
        super(key);
    }
}
