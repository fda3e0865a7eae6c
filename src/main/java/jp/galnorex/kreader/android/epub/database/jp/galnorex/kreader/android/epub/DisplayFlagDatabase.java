package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.sqlite.SQLiteDatabase;

// The rental book store as the viewer's return intent names it.
public class DisplayFlagDatabase extends BookDatabase {

    public DisplayFlagDatabase(SQLiteDatabase database) {
        super(database);
    }

    /**
     * A book read within the limit is marked as in progress.
     */
    public void updateWithinLimit(String bookId) {
        markInProgress(bookId);
    }

    /**
     * A book read past the limit is marked as finished.
     */
    public void updateBeyondLimit(String bookId) {
        markFinished(bookId);
    }
}
