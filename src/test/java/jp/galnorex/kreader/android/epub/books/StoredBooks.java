package jp.galnorex.kreader.android.epub.books;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;

/** Books stored the way the purchased-list refresh stores them (EpubDatabase2.importPurchases), then shelved. */
public final class StoredBooks {
    /**
     * Static helpers only.
     */
    private StoredBooks() {
    }

    /**
     * Stores one purchase, then moves it onto the given shelf. The tests call it after
     * ShelfTests.existingDatabase and use shelves 1 and 2.
     */
    public static void purchase(Context context, long bookshelfId, String key, String title, String author) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        try {
            EpubDatabase2 books = new EpubDatabase2(context, db);
            BookInfo info = new BookInfo();
            info.setBookId(key);
            info.setTitle(title);
            info.setAuthor(author);
            BookEntry2 purchase = new BookEntry2(info);
            // A fixed purchase date keeps the stored record the same on every run.
            purchase.setDate("2024-05-06 07:08:09");
            books.importPurchases(context, Collections.singletonList(purchase), false);
            // The stored record is read back by key, because the move takes the record, not the
            // key.
            books.moveBookToCategory(context, books.findBook(key), bookshelfId);
        } finally {
            // Closed even when the import or the move throws.
            db.close();
        }
    }
}
