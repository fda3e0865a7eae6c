package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

// The purchased-book store under the name most callers use.
public class EpubDatabase2 extends SqliteBookRepository {

    public EpubDatabase2(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    /**
     * Builds the store without a Context; only the other constructor passes one on.
     */
    public EpubDatabase2(SQLiteDatabase database) {
        super(database);
    }
}
