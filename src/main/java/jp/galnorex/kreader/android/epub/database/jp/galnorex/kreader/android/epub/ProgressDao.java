package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

// The purchased-book store as the database sync names it.
public class ProgressDao extends EpubDatabase2 {

    /**
     * Only the constructor that takes a Context is offered here.
     */
    public ProgressDao(Context context, SQLiteDatabase database) {
        super(context, database);
    }
}
