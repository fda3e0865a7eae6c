package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;

/** The schema DatabaseHelper creates, on a real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    // A fresh database: onCreate makes the shelf tables, registers the designs and the first shelves,
    // then BookshelfManager.clearCaches clears the book store, whose SQL is "": the whole creation is
    // rolled back.
    @Test
    public void freshDatabaseStopsAtTheBookStore() {
        try {
            new DatabaseHelper(context).getWritableDatabase();
            fail("database created");
        } catch (SQLiteException e) {
            ShelfTests.assertThrownIn(e, BookshelfManager.class, "clearCaches");
            ShelfTests.assertThrownIn(e, SqliteBookRepository.class, "clearStates");
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kreader.db"), null);
        assertEquals(0, db.getVersion());
        assertEquals(Arrays.asList("android_metadata"), tables(db));
        db.close();
    }

    // An existing database is brought up to date (SplashStartupTask → BookshelfManager.migrate).
    @Test
    public void migrationCreatesThePlainTablesOnce() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kreader.db"), null);
        BookshelfManager.create(db, context).migrate();
        BookshelfManager.create(db, context).migrate();
        assertTrue(tables(db).containsAll(Arrays.asList(BookDatabase.rentalTable, "rental_books_local", "RENTAL_ZOO",
                AccountStore.TABLE_NAME, RatingDao.TABLE_NAME, AccessLogAdapter.TABLE_NAME)));
        Cursor rental = db.query(BookDatabase.rentalTable, null, null, null, null, null, null);
        assertTrue(rental.getColumnIndex(BookDatabase.RentalBookColumns.uuid) >= 0);
        rental.close();
        db.close();
    }
}
