package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

public class BookDatabase implements BookRepository {
    public static final String EMPTY_NAME = "";
    public static final String EMPTY_KEY = "";
    public static final String EMPTY_LABEL = "";
    public SQLiteDatabase database;
    public ReadingStateStore databaseHelper;

    @Override
	public Set<Long> getAllIds() {
        HashSet<Long> ids = new HashSet<>();
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(54, ""), null);

        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("", 3))));
            }
        } finally {
            cursor.close();
        }

        return ids;
    }

    @Override
	public int countPending(Long aLong) {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", -6), new String[]{aLong.toString(), aLong.toString()});
        int countResult;
        int removed;

        try {
            cursor.moveToFirst();
            countResult = cursor.getInt(0);
            removed = this.removeByIndex(aLong);
        } finally {
            cursor.close();
        }

        return countResult - removed;
    }

    @Override
	public void reset() {
        try {
            this.runTransactionalCleanup();
            this.deleteAll();
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public void discard(Context context, BookEntry bookEntry) {
        throw new RuntimeException();
    }

    @Override
	public long queryIdByKey(String value) {
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(39, ""), new String[]{value});
        if (cursor.getCount() != 0 && cursor.getColumnCount() >= 1) {
            cursor.moveToFirst();
            try {
                return cursor.getLong(0);
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
            return 0L;
        }
    }

    @Override
	public void saveTimestamp(Context context, Time time) {
        if (time != null) {
            this.database.beginTransaction();

            try {
                this.database.execSQL(SubstringDecryptor.substring(-60, ""), new Object[]{time.toMillis(true)});
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        }
    }

    @Override
	public void applyBookmark(Context context, String sourcePath, Long targetPath) {
        BookEntry bookEntry = findRecordByKey(sourcePath);

        if (bookEntry != null) {
            databaseHelper.removeEntry(bookEntry.getKey(), bookEntry.getGroupId());
            databaseHelper.prepareGroup(targetPath);
            databaseHelper.addEntry(bookEntry, targetPath, 0);
            moveBookmark(context, bookEntry.getGroupId());
            moveBookmark(context, targetPath);
        }
    }

    @Override
	public void dispatchRecords(Long aLong, int i) {
        try {
            BookEntry[] bookEntries = this.getLastIndex(aLong);
            // Only the last i entries are handled.
            int limit = bookEntries.length - i;

            for (int index = limit; index < bookEntries.length; ++index) {
                this.databaseHelper.markEntry(bookEntries[index], BookRepository.DEFAULT_TIME);
            }
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public void deleteKeys(List<String> list) {
        int size = list.size();

        if (size < 1) {
            return;
        }

        String[] selectionArgs = new String[list.size()];

        for (int index = 0; index < selectionArgs.length; ++index) {
            selectionArgs[index] = list.get(index);
        }

        this.database.delete(StringDecryptor.regionMatches("", 1591), CursorHelper.buildInClause(StringDecryptor.regionMatches("", -20), selectionArgs.length), selectionArgs);
    }

    @Override
	public void deleteRecord(BookEntry bookEntry) {
        try {
            String[] selectionArgs = new String[]{bookEntry.getId()};
            this.database.delete(SubstringDecryptor.substring(2079, ""), SubstringDecryptor.substring(4, ""), selectionArgs);
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public boolean setFieldById(String idString, String fieldValue, long id) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringDecryptor.regionMatches("", -33), fieldValue);
            contentValues.put(StringDecryptor.regionMatches("", 5), String.valueOf(id));
            return this.updateRows(SubstringDecryptor.substring(-24, ""), contentValues, StringDecryptor.regionMatches("", 2565), new String[]{idString});
        } catch (StoreSyncError e) {
            return false;
        }
    }

    @Override
	public String[] queryStrings(Long aLong) {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 1645), new String[]{aLong.toString()});

        String[] results;

        try {
            results = new String[cursor.getCount()];

            while (cursor.moveToNext()) {
                results[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 28)));
            }
        } finally {
            cursor.close();
        }

        return results;
    }

    @Override
	public void updateTimestamp(String value) {
        try {
            String timestamp = SubstringDecryptor.substring(141, "");
            long currentTime = System.currentTimeMillis();
            this.database.execSQL(timestamp, new String[]{String.valueOf(currentTime), String.valueOf(currentTime), value});
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public boolean setValue(BookEntry bookEntry, String position) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SubstringDecryptor.substring(5, ""), position);
            return this.updateRows(StringDecryptor.regionMatches("", 5), contentValues, StringDecryptor.regionMatches("", 2499), new String[]{bookEntry.getId()});
        } catch (StoreSyncError e) {
            return false;
        }
    }

    @Override
	public boolean upsertPath(String path, String value, String identifier) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SubstringDecryptor.substring(-53, ""), identifier);

        try {
            if (!StrUtil.isEmpty(path)) {
                contentValues.put(SubstringDecryptor.substring(1215, ""), URLEncoder.encode(CipherHelper.encrypt(path), StringDecryptor.regionMatches("", 105)));
            }

            if (!StrUtil.isEmpty(value)) {
                contentValues.put(SubstringDecryptor.substring(60, ""), URLEncoder.encode(CipherHelper.encrypt(value), SubstringDecryptor.substring(3, "")));
            }
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 6), new String[]{identifier});

        try {
            cursor.moveToFirst();
            // Insert when no row exists yet, otherwise update the existing one.
            if (cursor.getCount() == 0) {
                long rowId = this.insertRow(StringDecryptor.regionMatches("", 33), contentValues);
                return 0L < rowId;
            } else {
                return this.updateRows(SubstringDecryptor.substring(205, ""), contentValues, SubstringDecryptor.substring(81, ""), new String[]{identifier});
            }
        } finally {
            cursor.close();
        }
    }
}
