package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The bookshelf store as the database sync names it.
public class SyncDao extends EpubStore {

    /**
     * Passes the database to EpubStore and adds no behaviour of its own.
     */
    public SyncDao(SQLiteDatabase database) {
        super(database);
    }
}
