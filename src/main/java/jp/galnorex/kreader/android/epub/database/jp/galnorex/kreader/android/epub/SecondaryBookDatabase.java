package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The rental and sample book store as the download service names it.
public class SecondaryBookDatabase extends BookDatabase {

    /**
     * Builds the store from the database alone, as BookDatabase's constructor does.
     */
    public SecondaryBookDatabase(SQLiteDatabase database) {
        super(database);
    }
}
