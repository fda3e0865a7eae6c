package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;

public class BookDatabase implements BookRepository {

    public static final String COLUMN_ID = "";
    public static final String COLUMN_STATE = "";

    public SQLiteDatabase database;

    // Inserts a row linking the entry's key to the default state and the given status.
    private void insertStatusRecord(BookEntry2 entry, int status) {
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.regionMatches("", 4), entry.getKey().getValue());
            values.put(StringDecryptor.regionMatches("", 163), Integer.valueOf(BookRepository.DEFAULT_STATE.intValue()));
            values.put(SubstringDecryptor.substring(6, ""), Integer.valueOf(status));
            insertRow(StringDecryptor.regionMatches("", 43), values);
        } catch (StoreSyncError e) {}
    }

    private boolean updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int rows = database.updateWithOnConflict(table, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_ROLLBACK);
        return rows > 0;
    }

    private BookshelfItem findRecord(String id) {
        Cursor cursor = database.rawQuery(SubstringDecryptor.substring(155, ""), new String[]{id});
        try {
            if (cursor.getCount() == 0) {
                throw new IllegalArgumentException();
            }
            cursor.moveToFirst();
            BookshelfItem item = new BookshelfItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 6))));
            fillRecord(item, cursor);
            return item;
        } finally {
            cursor.close();
        }
    }

    // Copies the cursor's current row into the entry.
    private void fillRecord(BookEntry entry, Cursor cursor) {
        try {
            entry.setUuid(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 6))));
            entry.setTitle(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(223, ""))));
            entry.setBookId(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("", 56))));
            entry.setFileName(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(39, ""))));
            entry.setAuthors(DatabaseHelper.getStringList(cursor, SubstringDecryptor.substring(3, "")));
            entry.setGenres(DatabaseHelper.getStringList(cursor, SubstringDecryptor.substring(166, "")));
            entry.setSortOrder(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 51))));
            entry.setPublisher(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(14, ""))));
            entry.setPublishDate(DatabaseHelper.getDate(cursor, SubstringDecryptor.substring(122, "")));
            entry.setDownloadDate(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("", -73)));
            entry.setChecksum(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 3))));
            entry.setDescription(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(645, ""))));
            entry.setImageUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 403))));
            entry.setBookCode(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(133, ""))));
            entry.setLanguages(DatabaseHelper.getStringList(cursor, StringDecryptor.regionMatches("", 3)));
            entry.setDescription(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", -2))));
            entry.setMimeType(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 2623))));
            entry.setExpireDate(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("", 29)));
            entry.setCategories(splitKeys(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(208, "")))));
            entry.setSubtitle(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 28))));
            entry.setLanguage(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", -66))));
            entry.setSubjects(DatabaseHelper.getStringList(cursor, StringDecryptor.regionMatches("", 1935)));
            entry.setFavorite(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(6, ""))) != 0);
            entry.setVolume(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(8, ""))));
            entry.setReadPosition(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("", 117))));
            entry.setSortKey(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", -37))));
            entry.setEtag(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(6, ""))));
            entry.setLoaned(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(3, ""))) != 0);
            entry.setSeriesName(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 45))));
            entry.setLocked(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 2337))) != 0);
            entry.setArchived(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(-90, ""))) != 0);
            entry.setTagList(DatabaseHelper.getStringList(cursor, StringDecryptor.regionMatches("", 6)));
            entry.setSynced(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 651))) != 0);
            entry.setLastOpened(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("", 6)));
            entry.setStoragePath(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(12, ""))));
            entry.setModifiedDate(DatabaseHelper.getDate(cursor, SubstringDecryptor.substring(14, "")));
            entry.setProgress(DatabaseHelper.getLong(cursor, StringDecryptor.regionMatches("", 5)));
            entry.setSummary(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 901))));
            entry.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 29))));
            entry.setAddedDate(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("", 26)));
            entry.setFolderPath(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(6, ""))));

            String stateMessage = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 9)));
            if (stateMessage != null) {
                DownloadStatus state = new DownloadStatus();
                state.setMessage(stateMessage);
                state.setFlags(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(3, ""))));
                state.setState(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 1927))));
                entry.setRecordState(state);
            }

            int rating = cursor.isNull(cursor.getColumnIndex(StringDecryptor.regionMatches("", 108)))
                    ? -1
                    : cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 6)));
            entry.setRating(rating);
            entry.setDeleted(cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(15, "")))
                    ? false
                    : (cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 1353))) != 0));

            long lastModified = cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(1537, "")))
                    ? 0L
                    : cursor.getLong(cursor.getColumnIndex(SubstringDecryptor.substring(-8, "")));
            entry.setLastModified(lastModified);
        } catch (StoreSyncError e) {}
    }

    public static String joinKeys(String[] keys) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                builder.append(SubstringDecryptor.substring(-61, ""));
            }
            builder.append(keys[i]);
        }
        return builder.toString();
    }

    private void executeStatementsInTransaction() {
        try {
            database.beginTransaction();
            database.compileStatement(SubstringDecryptor.substring(189, "")).execute();
            database.compileStatement(StringDecryptor.regionMatches("", 193)).execute();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
