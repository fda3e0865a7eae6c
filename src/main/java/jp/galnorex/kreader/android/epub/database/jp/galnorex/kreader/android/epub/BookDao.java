package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The bookshelf design store as the database sync names it.
public class BookDao extends EpubDatabase {

    /**
     * This adds nothing to EpubDatabase; it works on the database it is given.
     */
    public BookDao(SQLiteDatabase database) {
        super(database);
    }
}
