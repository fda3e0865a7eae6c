package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import java.util.List;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;

public class BookDatabase implements BookRepository {

    public static final String COLUMN_STATE = "";

    public static final String COLUMN_VALUE = "";

    public static final String COLUMN_NAME = "";

    public SQLiteDatabase database;
    public ReadingStateStore databaseHelper;
    private Context context;

    @Override
    public long findIdByKey(String nameKey) {
        long id = 0;
        String query = StringDecryptor.decrypt("", 1225);
        Cursor cursor = database.rawQuery(query, new String[]{nameKey});

        try {
            if (cursor.getCount() == 0) {
                return id;
            }
            cursor.moveToFirst();
            id = cursor.getLong(0);
        } finally {
            cursor.close();
        }
        return id;
    }

    @Override
    public Cursor queryRowsById(Long productId) {
        try {
            return database.rawQuery(StringDecryptor.decrypt("", 6),
                    new String[]{productId.toString(), productId.toString()});
        } catch (DatabaseAccessException e) {
            return null;
        }
    }

    @Override
    public void saveEntries(Context context, List<BookEntry2> list, boolean overwrite) {
        try {
            this.context = context;
            insertEntries(list, overwrite);
        } catch (DatabaseAccessException e) {
        }
    }

    @Override
    public boolean moveBookmark(Context context, String oldKey, String newKey) {
        BookEntry srcBook = findRecordByKey(oldKey);
        BookEntry destBook = findRecordByKey(newKey);

        if (srcBook == null) { return false; }
        if (destBook == null) { return false; }

        long srcTime = srcBook.getTime();
        long destTime = destBook.getTime();
        if (srcTime != destTime) { return false; }

        Long productId = srcBook.getTime();
        int maxIndex = destBook.getFlags();

        try {
            this.database.beginTransaction();
            this.databaseHelper.resetFlags(srcBook.getFlags(), productId);
            this.databaseHelper.removeByIndex(destBook.getFlags().intValue() - 1, productId);
            this.databaseHelper.saveEntry(srcBook, productId, maxIndex);
            this.database.setTransactionSuccessful();
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            this.database.endTransaction();
        }

        refreshBookshelf(context, productId.longValue());
        return true;
    }

    @Override
    public String findNameByKey(String nameKey) {
        String name = null;
        Cursor cursor = database.rawQuery(StringDecryptor.decrypt("", 8),
                new String[]{nameKey});
        int count = cursor.getCount();

        if (count == 0) {
            throw new IllegalArgumentException();
        }

        cursor.moveToFirst();

        try {
            name = cursor.getString(0);
        } finally {
            cursor.close();
        }
        return name;
    }

    @Override
    public void decrementCount(BookEntry entry) {
        try {
            String query = SubstringDecryptor.decryptSubstring(111, "");
            database.execSQL(query, new String[]{String.valueOf(entry.getCount()), entry.getValue(),
                    entry.getName()});
        } catch (DatabaseAccessException e) {
        }
    }

    public Cursor queryRecentRows(Long productId, boolean inverseSort) {
        try {
            String query;
            if (!inverseSort) {
                query = SubstringDecryptor.decryptSubstring(275, "");
            } else {
                query = StringDecryptor.decrypt("", 74);
            }

            return database.rawQuery(query, new String[]{productId.toString(),
                    productId.toString()});
        } catch (DatabaseAccessException e) {
            return null;
        }
    }

    @Override
    public void touchTimestamp(String nameKey) {
        try {
            String query = StringDecryptor.decrypt("", 2109);
            long now = System.currentTimeMillis();

            database.execSQL(query, new String[]{String.valueOf(now), nameKey});
        } catch (DatabaseAccessException e) {
        }
    }

    @Override
    public void removeRecord(DownloadStatus entry) {
        if (entry == null) {
            return;
        }
        RecordDao2 dao = new RecordDao2(database);

        DownloadStatus itemEntry = dao.findById(entry.getMessage());

        // 保存済みの状態より新しい状態なら、進捗側のカウントを1つ減らす
        if (itemEntry != null && itemEntry.getState() < entry.getState()) {
            if (AppLog.DEBUG) {
                AppLog.logWarning(SubstringDecryptor.decryptSubstring(2891, ""));
            }
            BookEntry progress = findRecordByKey(entry.getMessage());
            if (progress.getCount() != null) {
                progress.setCount(Integer.valueOf(progress.getCount().intValue() - 1));
                decrementCount(progress);
            }
        }
        dao.save(entry);

        if (AppLog.DEBUG) {
            AppLog.logDebug(SubstringDecryptor.decryptSubstring(1425, "") + entry.getMessage()
                    + SubstringDecryptor.decryptSubstring(1443, "") + entry.getFlags()
                    + StringDecryptor.decrypt("", 3) + entry.getState());
        }
    }

    @Override
    public boolean hasEntry(String nameKey, String value) {
        return false;
    }

    public boolean existsByKey(String nameKey) {
        boolean result = false;
        Cursor cursor = database.rawQuery(SubstringDecryptor.decryptSubstring(-10, ""),
                new String[]{nameKey});
        cursor.moveToFirst();

        try {
            if (cursor.getInt(0) > 0) {
                result = true;
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public Cursor loadRecentRows(Long productId) {
        try {
            // 設定が取れるときだけ逆順を使う
            boolean inverseSort = this.context != null && AppPreferences.isReverseSort(this.context);
            return queryRecentRows(productId, inverseSort);
        } catch (DatabaseAccessException e) {
            return null;
        }
    }

    @Override
    public void clearAll() {
        try {
            String query = StringDecryptor.decrypt("", 129);
            this.database.execSQL(query, new String[]{BookRepository.DEFAULT_VALUE.toString()});
        } catch (DatabaseAccessException e) {
        }
    }

    @Override
    public void saveRecord(Context context, BookEntry entry, long time, int index) {
        try {
            this.databaseHelper.saveEntry(entry, time, index);
            refreshBookshelf(context, time);
        } catch (DatabaseAccessException e) {
        }
    }

    @Override
    public boolean insertProgress(String name, String value, long infoLs,
                                  int writingAxis, boolean newBag, long createDate) {
        // 負の時刻は現在時刻、作成日時はその時刻で補う
        if (infoLs < 0L) {
            infoLs = System.currentTimeMillis();
        }
        if (createDate < 0L) {
            createDate = infoLs;
        }

        try {
            this.database.beginTransaction();
            SQLiteStatement statement = this.database
                    .compileStatement(SubstringDecryptor.decryptSubstring(1911, ""));
            String bindStr;

            if (value == null) {
                bindStr = "";
            } else {
                bindStr = value;
            }
            statement.bindString(1, bindStr);

            if (value == null) {
                bindStr = "";
            } else {
                bindStr = String.valueOf(infoLs);
            }
            statement.bindString(2, bindStr);
            statement.bindString(3, name);
            statement.execute();

            statement = this.database.compileStatement(
                    SubstringDecryptor.decryptSubstring(78, ""));
            statement.bindString(1, name);
            statement.bindString(2, String.valueOf(writingAxis));

            if (newBag) {
                bindStr = "";
            } else {
                bindStr = "";
            }
            statement.bindString(3, bindStr);
            statement.bindString(4, String.valueOf(createDate));
            statement.execute();

            this.database.setTransactionSuccessful();
            return true;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public BookEntry findRecordByKey(String nameKey) {
        try {
            return loadRecordByKey(nameKey);
        } catch (DatabaseAccessException e) {
            return null;
        }
    }
}
