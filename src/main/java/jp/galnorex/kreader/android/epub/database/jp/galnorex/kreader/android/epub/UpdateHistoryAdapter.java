package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The update history the book update check is given. Nothing reads or writes it yet.
public class UpdateHistoryAdapter {

    /**
     * Keeps no reference to the database it is given.
     */
    public UpdateHistoryAdapter(SQLiteDatabase database) {
    }
}
