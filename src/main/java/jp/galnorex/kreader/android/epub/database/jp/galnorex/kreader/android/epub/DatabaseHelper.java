package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * The app's SQLite database: creates the schema and holds the cursor/value helpers of the stores.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "kreader.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private final Context context;
    private boolean newDatabase;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    // A new database gets its schema and first bookshelves here.
    @Override
    public void onCreate(SQLiteDatabase db) {
        newDatabase = true;
        createShelfTables(db);
        BookshelfManager.create(db, context).removeStaleFiles();
    }

    // The bookshelf side: shelves (EpubStore), designs (EpubDatabase), bookmarks (BookmarkStore, BookmarkDao),
    // storage records (RecordDao, EpubRecordStore), pending share posts (RecordTable).
    public static void createShelfTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookshelf (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT, _display_order INTEGER, _skin_id TEXT)");
        db.execSQL("CREATE TABLE bookshelf_uuid (_id INTEGER PRIMARY KEY AUTOINCREMENT, _bookshelf_id INTEGER, _uuid TEXT)");
        db.execSQL("CREATE TABLE skin (_id INTEGER PRIMARY KEY AUTOINCREMENT, _skin_id TEXT, _name TEXT, _version TEXT,"
                + " _download_url TEXT, _max_books INTEGER, _display_order INTEGER, _view_type INTEGER, _thumbnail_url TEXT,"
                + " _is_bundle INTEGER, _description TEXT, _series_id INTEGER, _release_date TEXT, _tag TEXT,"
                + " _status INTEGER, _latest_version TEXT)");
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, _book_id TEXT, _name TEXT, _location TEXT,"
                + " _page_index INTEGER, _percent REAL, _updated_at INTEGER)");
        db.execSQL("CREATE TABLE ZOO (_id INTEGER PRIMARY KEY AUTOINCREMENT, _zookeeper_uuid TEXT, _zookeeper_storage INTEGER,"
                + " _zookeeper_state INTEGER)");
        db.execSQL("CREATE TABLE share_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, _book_id TEXT, _title TEXT, _author TEXT,"
                + " _cover_path TEXT, _file_path TEXT, _publisher TEXT, _format TEXT, _language TEXT, _updated_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ensureSchema(db);
    }

    public boolean isNewDatabase() {
        return newDatabase;
    }

    // The tables the code names in plain form (BookDatabase.rentalTable and rentalQuery, AccountStore, RatingDao, AccessLogAdapter).
    public static void ensureSchema(SQLiteDatabase db) {
        StringBuilder columns = new StringBuilder(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : BookDatabase.RentalBookColumns.class.getDeclaredFields()) {
            if (field.getType() != String.class) {
                continue;
            }
            try {
                String column = (String) field.get(null);
                if (column.length() > 0) {
                    columns.append(", ").append(column);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + BookDatabase.rentalTable + " (" + columns + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS rental_books_local (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BookDatabase.RentalBookColumns.uuid + ", " + BookDatabase.RentalBookColumns.displayOrder + ", "
                + BookDatabase.RentalBookColumns.bookshelfId + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS RENTAL_ZOO (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, _zookeeper_uuid)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AccountStore.TABLE_NAME + " (" + AccountStore.COLUMN_VERSION_NAME + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RatingDao.TABLE_NAME + " (" + RatingDao.COLUMN_BOOK_ID + " TEXT PRIMARY KEY, "
                + RatingDao.COLUMN_RATING + " INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AccessLogAdapter.TABLE_NAME + " (" + AccessLogAdapter.COLUMN_LAST_ACCESS + ")");
    }

    // The value of a one-row table, null when none is stored.
    static String readValue(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.query(table, new String[] { column }, null, null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    static void writeValue(SQLiteDatabase db, String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            db.insert(table, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static Long toColumnValue(Date date) {
        return date == null ? null : Long.valueOf(date.getTime());
    }

    public static Long toTimestamp(Date date) {
        return toColumnValue(date);
    }

    public static Long toEpochMillis(Date date) {
        return toColumnValue(date);
    }

    public static Long formatDate(Date date) {
        return toColumnValue(date);
    }

    public static Date readDate(Cursor cursor, String column) {
        Long millis = getLong(cursor, column);
        return millis == null ? null : new Date(millis.longValue());
    }

    public static Date getDate(Cursor cursor, String column) {
        return readDate(cursor, column);
    }

    public static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return cursor.isNull(index) ? null : Long.valueOf(cursor.getLong(index));
    }

    public static Integer readInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return cursor.isNull(index) ? null : Integer.valueOf(cursor.getInt(index));
    }

    public static Integer readColumn(Cursor cursor, String column) {
        return readInteger(cursor, column);
    }

    public static Double readDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return cursor.isNull(index) ? null : Double.valueOf(cursor.getDouble(index));
    }

    public static Double getDouble(Cursor cursor, String column) {
        return readDouble(cursor, column);
    }

    public static Double readNumber(Cursor cursor, String column) {
        return readDouble(cursor, column);
    }

    public static String[] getStringList(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? null : BookDatabase.splitValues(value);
    }

    // "column IN (?,?,...)" for count arguments.
    public static String buildInClause(String column, int count) {
        StringBuilder clause = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            clause.append(i == 0 ? "?" : ",?");
        }
        return clause.append(')').toString();
    }

    public static String buildPlaceholders(String column, int count) {
        return buildInClause(column, count);
    }
}
