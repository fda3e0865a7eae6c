package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import java.io.Serializable;

public class BookshelfKey implements Serializable {
    /**
     * Keep this fixed unless the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
    private final String bookId;

    public BookshelfKey(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
