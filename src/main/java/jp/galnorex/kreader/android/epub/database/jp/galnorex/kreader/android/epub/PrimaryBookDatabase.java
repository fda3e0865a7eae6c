package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The purchased-book store as the download service names it.
public class PrimaryBookDatabase extends SqliteBookRepository {

    /**
     * Builds the store without a Context, like EpubDatabase2's one-argument constructor.
     */
    public PrimaryBookDatabase(SQLiteDatabase database) {
        super(database);
    }
}
