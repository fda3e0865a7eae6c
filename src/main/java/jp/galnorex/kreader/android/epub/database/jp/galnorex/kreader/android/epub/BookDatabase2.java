package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

// The subscription book store.
public class BookDatabase2 extends BookDatabase {

    public BookDatabase2(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    public BookDatabase2(SQLiteDatabase database) {
        super(database);
    }
}
