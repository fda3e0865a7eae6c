package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

public class BookFileInfoItem extends BookmarkItem {
    public BookFileInfoItem(String key) {
        super(key);
    }
}
