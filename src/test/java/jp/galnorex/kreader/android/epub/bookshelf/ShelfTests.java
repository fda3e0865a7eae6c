package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookshelfManager;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;

/** Shared set-up of the shelf, import and preference tests. */
public final class ShelfTests {
    private ShelfTests() {
    }

    // The database an earlier start left (a fresh one stops in DatabaseHelper.onCreate at the book
    // store's "" SQL, see DatabaseHelperTest): version 1, the shelf tables with the two first shelves,
    // the tables the code names in plain form, and the design the shelves are made in, as
    // refreshPackages registers it from the assets (skins/*.xml, not in this tree).
    public static void existingDatabase(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kreader.db"), null);
        db.setVersion(1);
        DatabaseHelper.createShelfTables(db);
        DatabaseHelper.ensureSchema(db);
        BookshelfManager.create(db, context).initializeBookshelf();
        new EpubDatabase(db).insertRecord("", DESIGN, "1", 12, 1, 1, null);
        db.close();
    }

    public static final String DESIGN = "Standard";

    // Fails unless the throwable came through the given class's method.
    public static void assertThrownIn(Throwable e, Class<?> type, String method) {
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().equals(type.getName()) && frame.getMethodName().equals(method)) {
                return;
            }
        }
        throw new AssertionError("not from " + type.getName() + "." + method, e);
    }
}
