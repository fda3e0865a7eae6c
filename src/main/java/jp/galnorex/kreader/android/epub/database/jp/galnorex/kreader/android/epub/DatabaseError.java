package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

public class DatabaseError extends RuntimeException {
    /**
     * Create a new DatabaseError with a null message.
     */
    public DatabaseError() {
    }

}
