package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;

// The subscription book store.
public class BookDatabase2 extends BookDatabase {

    public BookDatabase2(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    public BookDatabase2(SQLiteDatabase database) {
        super(database);
    }

    // Stores the store details of the subscription books of a book-list answer.
    public void updateBooks(List<BookEntry> entries) {
        // Each entry becomes a new BookEntry2 with only its info set, saved one at a time. An
        // empty list writes nothing, and a null list throws NullPointerException.
        for (BookEntry entry : entries) {
            BookEntry2 book = new BookEntry2();
            book.setInfo(entry.getEntry());
            saveBookEntry(book);
        }
    }
}
