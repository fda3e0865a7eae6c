package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFile;

/**
 * The storage key of a book file.
 */
public class BookKeys {

    /**
     * A null bookFile throws NullPointerException.
     */
    public static String keyOf(BookFile bookFile) {
        return bookFile.getKey();
    }
}
