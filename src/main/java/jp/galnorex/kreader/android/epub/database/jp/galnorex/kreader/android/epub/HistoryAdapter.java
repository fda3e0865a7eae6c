package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The reading history a book's detail task is given. Nothing reads or writes it yet.
public class HistoryAdapter {

    /**
     * The database argument is dropped; no field keeps it.
     */
    public HistoryAdapter(SQLiteDatabase database) {
    }
}
