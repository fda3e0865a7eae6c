package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The schema DatabaseHelper creates, on a real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Lists every table in the file, SQLite's and Android's own included, so the tests use
     * containsAll rather than an exact list.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    // A fresh database: onCreate makes the shelf and book tables, registers the designs and the first
    // shelves (BookshelfManager.initialize) and empties the book store.
    @Test
    public void freshDatabaseIsCreatedWithTheFirstShelves() {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        assertEquals(1, db.getVersion());
        assertTrue(tables(db).containsAll(Arrays.asList("bookshelf", "book_info", "books_local", "reading_stat", "ZOO")));
        // The two first shelves, and no more.
        assertEquals(2, new EpubStore(db).count());
        db.close();
    }

    // An existing database is brought up to date (SplashStartupTask → BookshelfManager.migrate).
    @Test
    public void migrationCreatesThePlainTablesOnce() {
        // Opened without the helper, so onCreate never runs and migrate alone has to create the
        // tables.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kreader.db"), null);
        BookshelfManager.create(db, context).migrate();
        // A second run on tables that already exist must neither fail nor change them.
        BookshelfManager.create(db, context).migrate();
        assertTrue(tables(db).containsAll(Arrays.asList(BookDatabase.rentalTable, "rental_books_local", "RENTAL_ZOO",
                AccountStore.TABLE_NAME, RatingDao.TABLE_NAME, AccessLogAdapter.TABLE_NAME)));
        // Querying every column is how the table's column set is read; getColumnIndex gives -1 for
        // a column that is absent.
        Cursor rental = db.query(BookDatabase.rentalTable, null, null, null, null, null, null);
        assertTrue(rental.getColumnIndex(BookDatabase.RentalBookColumns.uuid) >= 0);
        rental.close();
        db.close();
    }
}
