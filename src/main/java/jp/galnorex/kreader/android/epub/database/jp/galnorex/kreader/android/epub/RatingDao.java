package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// The rating the user gave a book on its end screen.
public class RatingDao {

    public static final String TABLE_NAME = "rating";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_RATING = "rating";

    private final SQLiteDatabase database;

    public RatingDao(SQLiteDatabase database) {
        this.database = database;
    }

    // -1 when the book has no rating.
    public int getRating(String bookId) {
        // book_id is the table's primary key (see ensureSchema), so at most one row matches.
        Cursor cursor = database.query(TABLE_NAME, new String[] { COLUMN_RATING }, COLUMN_BOOK_ID + " = ?",
                new String[] { bookId }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public void setRating(String bookId, int rating) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BOOK_ID, bookId);
        values.put(COLUMN_RATING, Integer.valueOf(rating));
        // CONFLICT_REPLACE on the book_id key makes a new rating overwrite the old one instead of
        // failing.
        database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
