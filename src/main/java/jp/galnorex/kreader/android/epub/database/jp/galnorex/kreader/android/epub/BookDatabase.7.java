package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfItem;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;

public class BookDatabase implements BookRepository {
    public static final String EMPTY = "";
    public static final String BLANK = "";
    private Context context;
    public SQLiteDatabase database;

    @Override
    public BookItem[] getAllBooks() {
        Cursor cursor = database.rawQuery(SubstringDecryptor.substring(1785, ""), null);
        try {
            BookItem[] books = new BookItem[cursor.getCount()];
            while (cursor.moveToNext()) {
                BookItem book = new BookItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 41))));
                fillRecord(book, cursor);
                books[cursor.getPosition()] = book;
            }
            return books;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void clearBooks() {
        try {
            database.delete(StringDecryptor.regionMatches("", 513), SubstringDecryptor.substring(6, ""), null);
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public void removeBook(String key, Context context) {
        try {
            BookEntry bookRecord = findRecordByKey(key);
            bookRecord.cleanupFiles(context, this);
            removeEntry(bookRecord);
            refreshBookshelf(context, bookRecord.getId());
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public void persist(BookEntry entry) {
        try {
            database.beginTransaction();
            insertRecord(entry);
            saveMetadata(entry);
            database.setTransactionSuccessful();
        } catch (SQLException exception) {
            if (AppLog.DEBUG) {
                AppLog.logDebug(SubstringDecryptor.substring(3, ""), exception);
            }
            throw exception;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public BookEntry[] queryBooks(Long l) {
        String query = context != null && AppPreferences.isEnabled(context) ? SubstringDecryptor.substring(2565, "") : StringDecryptor.regionMatches("", 3355);
        Cursor cursor = database.rawQuery(query, new String[]{l.toString(), l.toString()});
        try {
            BookEntry[] entries = new BookEntry[cursor.getCount()];
            while (cursor.moveToNext()) {
                BookshelfItem item = new BookshelfItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 3))));
                fillRecord(item, cursor);
                entries[cursor.getPosition()] = item;
            }
            return entries;
        } finally {
            cursor.close();
        }
    }

    public int countEntries(Long l) {
        int count = 0;
        // Only counted when the preference is enabled; otherwise the result stays 0.
        if (context != null && AppPreferences.isEnabled(context)) {
            Cursor cursor = database.rawQuery(SubstringDecryptor.substring(139, ""), new String[]{l.toString(), l.toString()});
            try {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public void discardEntry(BookEntry bookRecord) {
        try {
            String query = SubstringDecryptor.substring(-63, "");
            database.execSQL(query, new String[]{bookRecord.getKey()});
            new RecordDao2(database).deleteById(bookRecord.getKey());
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public String queryFirstString(String key) {
        String query = StringDecryptor.regionMatches("", 36);
        Cursor cursor = database.rawQuery(query, new String[]{key});
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        if (cursor.getColumnCount() < 1) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        try {
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void swapPositions(String sourceKey, String destinationKey) {
        try {
            int sourceId = getIdOf(sourceKey);
            updateField(sourceKey, getIdOf(destinationKey));
            updateField(destinationKey, sourceId);
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public void saveBookEntry(BookEntry2 entry) {
        try {
            BookInfo info = entry.getInfo();
            ContentValues contentValues = new ContentValues();
            contentValues.put(SubstringDecryptor.substring(20, ""), info.getId());
            contentValues.put(StringDecryptor.regionMatches("", 533), info.getName());
            contentValues.put(StringDecryptor.regionMatches("", 6), info.getContributors());
            contentValues.put(SubstringDecryptor.substring(66, ""), info.getImageUrl());
            contentValues.put(StringDecryptor.regionMatches("", 287), info.getFilePath());
            contentValues.put(StringDecryptor.regionMatches("", 4), info.getCompany());
            contentValues.put(SubstringDecryptor.substring(1357, ""), info.getLabel());
            contentValues.put(StringDecryptor.regionMatches("", 125), info.getCode());
            contentValues.put(StringDecryptor.regionMatches("", 30), Integer.valueOf(info.getKind()));
            contentValues.put(StringDecryptor.regionMatches("", 150), info.getText());
            contentValues.put(StringDecryptor.regionMatches("", -5), info.getNotice());
            contentValues.put(StringDecryptor.regionMatches("", 833), info.getMediaId());
            contentValues.put(SubstringDecryptor.substring(21, ""), buildQuery(info.getAttributes()));
            contentValues.put(StringDecryptor.regionMatches("", 87), CursorHelper.formatDate(entry.getInfo().getUpdatedAt()));
            contentValues.put(SubstringDecryptor.substring(153, ""), info.getSummary());
            contentValues.put(SubstringDecryptor.substring(5, ""), info.isShared() ? 1 : 0);
            contentValues.put(StringDecryptor.regionMatches("", 1085), info.getAttribution());
            contentValues.put(SubstringDecryptor.substring(275, ""), info.isDownloadable() ? 1 : 0);
            contentValues.put(StringDecryptor.regionMatches("", 903), CursorHelper.formatDate(entry.getInfo().getOpenedAt()));
            contentValues.put(StringDecryptor.regionMatches("", 118), info.isMarked() ? 1 : 0);
            contentValues.put(StringDecryptor.regionMatches("", 6), Integer.valueOf(info.getStatus()));
            contentValues.put(StringDecryptor.regionMatches("", 188), info.getData());
            contentValues.put(StringDecryptor.regionMatches("", 1121), Integer.valueOf(info.getMode()));
            contentValues.put(SubstringDecryptor.substring(6, ""), Double.valueOf(info.getInterval()));
            contentValues.put(StringDecryptor.regionMatches("", 117), info.getGroupId());
            contentValues.put(SubstringDecryptor.substring(138, ""), info.getLink());
            contentValues.put(SubstringDecryptor.substring(1377, ""), Integer.valueOf(info.getLevel()));
            contentValues.put(StringDecryptor.regionMatches("", 247), info.getHost());
            updateRows(StringDecryptor.regionMatches("", 6), contentValues, StringDecryptor.regionMatches("", 435), new String[]{info.getId().toString()});
        } catch (StoreSyncError e) {
        }
    }

}
