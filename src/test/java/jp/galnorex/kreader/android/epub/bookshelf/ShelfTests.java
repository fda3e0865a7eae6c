package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfDao;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.AccountStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookshelfManager;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppVersion;

/** Shared set-up of the shelf, import and preference tests. */
public final class ShelfTests {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private ShelfTests() {
    }

    // The database an earlier start left: version 1, the shelf and book tables, the two first shelves,
    // the tables the code names in plain form, the bundled design (assets skins/skin_.xml, id "", 12
    // places) and the app version the start stored.
    public static void existingDatabase(Context context) {
        // Opened directly rather than through DatabaseHelper, so onCreate never runs and the
        // tables come only from the steps below, as an earlier start left them.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kreader.db"), null);
        // A fresh DatabaseHelper database also reports version 1, so a later open through the
        // helper finds nothing to create.
        db.setVersion(1);
        DatabaseHelper.createShelfTables(db);
        DatabaseHelper.createBookTables(db);
        DatabaseHelper.ensureSchema(db);
        // Packages are refreshed before the first shelves are made, the same order for every
        // caller.
        BookshelfManager.create(db, context).refreshPackages();
        BookshelfManager.create(db, context).initializeBookshelf();
        new AccountStore(db).setVersionName(AppVersion.getVersionName(context));
        // Closed so the screens under test open their own connection to the same file.
        db.close();
    }

    public static final String DESIGN = "Standard";

    // A design downloaded from the store, as PurchaseDownloader leaves it (its page file, and the bundled
    // design's blank image, in the app's files) and DatabaseSyncTask registers it; places in one row.
    public static void downloadedDesign(Context context, String id, String name, int places) throws IOException {
        // With places 2 the slots sit at x 10 and 110, each 90 wide, leaving a 10 gap between
        // neighbours.
        StringBuilder page = new StringBuilder("<skin id=\"" + id + "\" name=\"" + name + "\" version=\"1\">");
        for (int i = 0; i < places; i++) {
            page.append("<slot x=\"" + (10 + 100 * i) + "\" y=\"10\" width=\"90\" height=\"130\" align=\"left\" valign=\"top\"/>");
        }
        // Mode 0 is private to the app and replaces any file already there under this id.
        try (OutputStream out = context.openFileOutput(BookshelfDao.dataFileName(id), 0)) {
            out.write((page + "</skin>").getBytes("UTF-8"));
        }
        // The bundled design's image is copied under the new id, so the downloaded design has an
        // image file of its own.
        try (InputStream in = context.getAssets().open("skins/" + BookshelfDao.indexFileName(""));
                OutputStream out = context.openFileOutput(BookshelfDao.indexFileName(id), 0)) {
            out.write(in.readAllBytes());
        }
        // Through the helper, so a database that does not exist yet is created before the row goes
        // in.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        new EpubDatabase(db).insertRecordFull(id, name, "1", null, places, 2, 1, null, false, null, null, null, null);
        db.close();
    }

    // Fails unless the throwable came through the given class's method.
    public static void assertThrownIn(Throwable e, Class<?> type, String method) {
        // The whole trace is searched, so a deeper frame counts as much as the top one, and
        // overloads of the same name all match.
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().equals(type.getName()) && frame.getMethodName().equals(method)) {
                return;
            }
        }
        // The throwable is attached so the failure still shows where it really came from.
        throw new AssertionError("not from " + type.getName() + "." + method, e);
    }
}
