package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecoder;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.TextDecoder;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;

public class BookDatabase implements BookRepository {

    public static final String COLUMN_ID = "";
    public static final String COLUMN_STATE = "";

    public SQLiteDatabase database;

    // Inserts a row linking the entry's key to the default state and the given status.
    private void insertStatusRecord(BookEntry2 entry, int status) {
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecoder.regionMatches("", 4), entry.getKey().getValue());
            values.put(StringDecoder.regionMatches("", 163), Integer.valueOf(BookRepository.DEFAULT_STATE.intValue()));
            values.put(TextDecoder.substring(6, ""), Integer.valueOf(status));
            insertRow(StringDecoder.regionMatches("", 43), values);
        } catch (StoreSyncError e) {}
    }

    private boolean updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int rows = database.updateWithOnConflict(table, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_ROLLBACK);
        return rows > 0;
    }

    private BookshelfItem findRecord(String id) {
        Cursor cursor = database.rawQuery(TextDecoder.substring(155, ""), new String[]{id});
        try {
            if (cursor.getCount() == 0) {
                throw new IllegalArgumentException();
            }
            cursor.moveToFirst();
            BookshelfItem item = new BookshelfItem(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 6))));
            fillRecord(item, cursor);
            return item;
        } finally {
            cursor.close();
        }
    }

    // Copies the cursor's current row into the entry.
    private void fillRecord(BookEntry entry, Cursor cursor) {
        try {
            entry.setUuid(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 6))));
            entry.setTitle(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(223, ""))));
            entry.setBookId(cursor.getLong(cursor.getColumnIndex(StringDecoder.regionMatches("", 56))));
            entry.setFileName(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(39, ""))));
            entry.setAuthors(DatabaseHelper.getStringList(cursor, TextDecoder.substring(3, "")));
            entry.setGenres(DatabaseHelper.getStringList(cursor, TextDecoder.substring(166, "")));
            entry.setSortOrder(cursor.getInt(cursor.getColumnIndex(StringDecoder.regionMatches("", 51))));
            entry.setPublisher(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(14, ""))));
            entry.setPublishDate(DatabaseHelper.getDate(cursor, TextDecoder.substring(122, "")));
            entry.setDownloadDate(DatabaseHelper.getDate(cursor, StringDecoder.regionMatches("", -73)));
            entry.setChecksum(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 3))));
            entry.setDescription(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(645, ""))));
            entry.setImageUrl(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 403))));
            entry.setBookCode(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(133, ""))));
            entry.setLanguages(DatabaseHelper.getStringList(cursor, StringDecoder.regionMatches("", 3)));
            entry.setDescription(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", -2))));
            entry.setMimeType(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 2623))));
            entry.setExpireDate(DatabaseHelper.getDate(cursor, StringDecoder.regionMatches("", 29)));
            entry.setCategories(splitKeys(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(208, "")))));
            entry.setSubtitle(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 28))));
            entry.setLanguage(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", -66))));
            entry.setSubjects(DatabaseHelper.getStringList(cursor, StringDecoder.regionMatches("", 1935)));
            entry.setFavorite(cursor.getInt(cursor.getColumnIndex(TextDecoder.substring(6, ""))) != 0);
            entry.setVolume(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(8, ""))));
            entry.setReadPosition(cursor.getLong(cursor.getColumnIndex(StringDecoder.regionMatches("", 117))));
            entry.setSortKey(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", -37))));
            entry.setEtag(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(6, ""))));
            entry.setLoaned(cursor.getInt(cursor.getColumnIndex(TextDecoder.substring(3, ""))) != 0);
            entry.setSeriesName(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 45))));
            entry.setLocked(cursor.getInt(cursor.getColumnIndex(StringDecoder.regionMatches("", 2337))) != 0);
            entry.setArchived(cursor.getInt(cursor.getColumnIndex(TextDecoder.substring(-90, ""))) != 0);
            entry.setTagList(DatabaseHelper.getStringList(cursor, StringDecoder.regionMatches("", 6)));
            entry.setSynced(cursor.getInt(cursor.getColumnIndex(StringDecoder.regionMatches("", 651))) != 0);
            entry.setLastOpened(DatabaseHelper.getDate(cursor, StringDecoder.regionMatches("", 6)));
            entry.setStoragePath(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(12, ""))));
            entry.setModifiedDate(DatabaseHelper.getDate(cursor, TextDecoder.substring(14, "")));
            entry.setProgress(DatabaseHelper.getLong(cursor, StringDecoder.regionMatches("", 5)));
            entry.setSummary(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 901))));
            entry.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 29))));
            entry.setAddedDate(DatabaseHelper.getDate(cursor, StringDecoder.regionMatches("", 26)));
            entry.setFolderPath(cursor.getString(cursor.getColumnIndex(TextDecoder.substring(6, ""))));

            String stateMessage = cursor.getString(cursor.getColumnIndex(StringDecoder.regionMatches("", 9)));
            if (stateMessage != null) {
                DownloadStatus state = new DownloadStatus();
                state.setMessage(stateMessage);
                state.setFlags(cursor.getInt(cursor.getColumnIndex(TextDecoder.substring(3, ""))));
                state.setState(cursor.getInt(cursor.getColumnIndex(StringDecoder.regionMatches("", 1927))));
                entry.setRecordState(state);
            }

            int rating = cursor.isNull(cursor.getColumnIndex(StringDecoder.regionMatches("", 108)))
                    ? -1
                    : cursor.getInt(cursor.getColumnIndex(StringDecoder.regionMatches("", 6)));
            entry.setRating(rating);
            entry.setDeleted(cursor.isNull(cursor.getColumnIndex(TextDecoder.substring(15, "")))
                    ? false
                    : (cursor.getInt(cursor.getColumnIndex(StringDecoder.regionMatches("", 1353))) != 0));

            long lastModified = cursor.isNull(cursor.getColumnIndex(TextDecoder.substring(1537, "")))
                    ? 0L
                    : cursor.getLong(cursor.getColumnIndex(TextDecoder.substring(-8, "")));
            entry.setLastModified(lastModified);
        } catch (StoreSyncError e) {}
    }

    public static String joinKeys(String[] keys) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                builder.append(TextDecoder.substring(-61, ""));
            }
            builder.append(keys[i]);
        }
        return builder.toString();
    }

    private void executeStatementsInTransaction() {
        try {
            database.beginTransaction();
            database.compileStatement(TextDecoder.substring(189, "")).execute();
            database.compileStatement(StringDecoder.regionMatches("", 193)).execute();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
