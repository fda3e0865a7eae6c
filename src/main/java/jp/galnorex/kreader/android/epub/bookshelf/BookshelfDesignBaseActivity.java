package jp.galnorex.kreader.android.epub.bookshelf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.RefreshTokenTask;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;

/**
 * Base of the screens that show the bookshelves in their designs: the shelf, design and book stores,
 * and the refresh from the server.
 */
public abstract class BookshelfDesignBaseActivity extends KreaderActivity {

    public enum DisplayMode {
        NORMAL, EDIT, SORT, SEARCH, SELECT
    }

    /** Set when a design was applied to a shelf: the shelves are drawn again. */
    public static boolean designChanged;

    /**
     * Owns the database that the three stores share. It is closed in onDestroy, and the stores
     * cannot be used after that.
     */
    private DatabaseHelper helper;
    public EpubStore shelfDao;
    public EpubDatabase skinDao;
    public EpubDatabase2 bookDao;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        helper = new DatabaseHelper(getApplicationContext());
        // One writable database is handed to all three stores, so they all work on the same
        // connection.
        SQLiteDatabase database = helper.getWritableDatabase();
        shelfDao = new EpubStore(database);
        skinDao = new EpubDatabase(database);
        bookDao = new EpubDatabase2(this, database);
    }

    @Override
    public void onDestroy() {
        // Closing this also takes away the database behind shelfDao, skinDao and bookDao.
        helper.close();
        super.onDestroy();
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onSetupContent() {
    }

    @Override
    public EpubDatabase2 getDataSource() {
        return bookDao;
    }

    /** Refreshes the token and reads the shelves from the server again. */
    public void refreshBookshelves() {
        new RefreshTokenTask(skinDao, this, true).executeOnLegacy(new Void[0]);
    }
}
