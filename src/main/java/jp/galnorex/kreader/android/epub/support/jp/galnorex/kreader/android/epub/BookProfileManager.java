package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;

/** A book's own display profile: the orientation it was last shown in. */
public class BookProfileManager {
    private final BookFileInfo book;
    private final Context context;
    /**
     * Stays 0 until updateProfileOrientation is called, and saveProfile writes whatever is held.
     */
    private int orientation;

    public BookProfileManager(BookFileInfo book, Context context) {
        this.book = book;
        this.context = context;
    }

    public void updateProfileOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Holds one int per book id in the book_profiles file. A later save for the same id overwrites
     * it.
     */
    public void saveProfile() {
        context.getSharedPreferences("book_profiles", Context.MODE_PRIVATE).edit()
                .putInt(book.getBookId(), orientation).apply();
    }
}
