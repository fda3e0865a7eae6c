package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The app version the database was last used with.
public class AccountStore {

    public static final String TABLE_NAME = "account";
    public static final String COLUMN_VERSION_NAME = "version_name";

    private final SQLiteDatabase database;

    public AccountStore(SQLiteDatabase database) {
        this.database = database;
    }

    // "" before any version was stored.
    public String getVersionName() {
        String name = DatabaseHelper.readValue(database, TABLE_NAME, COLUMN_VERSION_NAME);
        // Null from readValue becomes "", so callers can compare without a null check. A stored ""
        // cannot be told apart from a value never stored.
        return name == null ? "" : name;
    }

    public void setVersionName(String versionName) {
        DatabaseHelper.writeValue(database, TABLE_NAME, COLUMN_VERSION_NAME, versionName);
    }
}
