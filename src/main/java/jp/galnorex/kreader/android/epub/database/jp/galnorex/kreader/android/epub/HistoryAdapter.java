package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The reading history a book's detail task is given.
public class HistoryAdapter {

    private final SQLiteDatabase database;

    public HistoryAdapter(SQLiteDatabase database) {
        this.database = database;
    }
}
