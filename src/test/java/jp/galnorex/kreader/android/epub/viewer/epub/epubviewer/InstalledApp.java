package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;

import static org.junit.Assert.fail;

final class InstalledApp {
    private InstalledApp() {
    }

    // The app's database as an earlier start left it (a fresh one stops in DatabaseHelper.onCreate
    // at BookshelfManager's "" SQL): version 1 with the tables the code names in plain form.
    static void database(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kreader.db"), null);
        db.setVersion(1);
        DatabaseHelper.createShelfTables(db);
        DatabaseHelper.ensureSchema(db);
        db.close();
    }

    // Fails unless the throwable came through the given class's method.
    static void assertThrownIn(Throwable e, Class<?> type, String method) {
        assertThrownIn(e, type.getName(), method);
    }

    static void assertThrownIn(Throwable e, String type, String method) {
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().equals(type) && frame.getMethodName().equals(method)) {
                return;
            }
        }
        fail("not from " + type + "." + method + ": " + e);
    }
}
