package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The book store a book opened from a list reads and writes.
public class BookListAdapter extends BookDatabase {

    public BookListAdapter(SQLiteDatabase database) {
        // This adds nothing to BookDatabase; it works on the database it is given.
        super(database);
    }
}
