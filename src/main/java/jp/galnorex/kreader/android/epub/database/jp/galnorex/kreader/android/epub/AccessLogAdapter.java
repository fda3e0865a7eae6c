package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The (encrypted) time a book was last opened.
public class AccessLogAdapter {

    public static final String TABLE_NAME = "access_log";
    public static final String COLUMN_LAST_ACCESS = "last_access";

    private final SQLiteDatabase database;

    public AccessLogAdapter(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The value goes to the last_access column as given, so callers pass it already in its stored
     * form.
     */
    public void setLastAccess(String lastAccess) {
        DatabaseHelper.writeValue(database, TABLE_NAME, COLUMN_LAST_ACCESS, lastAccess);
    }
}
