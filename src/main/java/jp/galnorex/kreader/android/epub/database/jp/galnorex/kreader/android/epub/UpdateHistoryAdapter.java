package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The update history the book update check is given.
public class UpdateHistoryAdapter {

    private final SQLiteDatabase database;

    public UpdateHistoryAdapter(SQLiteDatabase database) {
        this.database = database;
    }
}
