package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;

/** Shared set-up of the shelf, import and preference tests. */
public final class ShelfTests {
    private ShelfTests() {
    }

    // The database an earlier start left (a fresh one stops in DatabaseHelper.onCreate, see
    // DatabaseHelperTest): version 1 with the tables the code names in plain form.
    public static void existingDatabase(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kreader.db"), null);
        db.setVersion(1);
        DatabaseHelper.ensureSchema(db);
        db.close();
    }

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
