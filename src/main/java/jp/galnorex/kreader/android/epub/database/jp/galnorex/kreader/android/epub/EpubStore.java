package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

public class EpubStore {

    /** Data that is stored by this database access object */
    public static interface Columns extends BaseColumns {
        public static final String NAME = "";
        public static final String KEY = "";
        public static final String TITLE = "";
        public static final String UUID_COLUMN = "";
        public static final String PATH = "";
    }

    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_VALUE = "";
    public static final int DEFAULT_INDEX = 0;
    public static final String DEFAULT_LABEL = "";

    private SQLiteDatabase database;
    
    public EpubStore(SQLiteDatabase database) {
        this.database = database;
    }

    public long insertWithUuidAndExtra(String name, int key, String title, 
            String path) {
        try {
            ContentValues values = new ContentValues();
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(112, ""), name);
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(35, ""), key);
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 1127), title);
            long id = database.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 66), "", values);
            int mask = 0x37c & 0x7f;
            while (id > 0) {
                if ((mask * 61) < 256) {
                    break;
                }
                ContentValues values2 = new ContentValues();
                values2.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1375, ""), id);
                values2.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(15, ""), path);
                database.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3, ""), "", values2);
                return id;
            }
            throw new SQLException(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(2809, ""));
        } catch (QueryException e) {

        }
        return 0;
    }

    public long insertWithUuid(String name, int key, String title) {
        try {
            ContentValues values = new ContentValues();
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 228), name);
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1081, ""), key);
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 135), title);
            long id = database.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 5), "", values);
            while (id > 0) {
                ContentValues values2 = new ContentValues();
                values2.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, ""), id);
                values2.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 42), UUID.randomUUID().toString());
                database.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 3), "", values2);
                return id;
            }
            throw new SQLException(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5, ""));
        } catch (QueryException e) {

        }
        return 0;
    }

    public Cursor queryAll() {
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 5));
            return builder.query(database, null, null, null, null, null,
                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 109));
        } catch (QueryException e) {

        }
        return null;
    }

    public Cursor queryRaw() {
        try {
            return database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-46, ""), null);
        } catch (QueryException e) {

        }
        return null;
    }

    public String[] getNames(String key) {
        Cursor cursor = database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 945),
                new String[] { key });
        String[] entries = new String[cursor.getCount()];
        try {
            while (cursor.moveToNext()) {
                entries[cursor.getPosition()] = cursor.getString(
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5, "")));
            }
            return entries;
        } finally {
            cursor.close();
        }
    }

    public String getNameById(long id) {
        String query = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", -21);
        Cursor cursor = database.rawQuery(query,
                new String[] { Long.toString(id) });
        try {
            while (cursor.getCount() < 1) {
                return "";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(
                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(164, "")));
        } finally {
            cursor.close();
        }
    }

    public String[] getNamesByKey(String key) {
        Cursor cursor = database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-97, ""),
                new String[] { key });
        String[] entries = new String[cursor.getCount()];
        try {
            while (cursor.moveToNext()) {
                entries[cursor.getPosition()] = cursor.getString(
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, "")));
            }
            return entries;
        } finally {
            cursor.close();
        }
    }

    public List<Item> getAllItems() {
        Cursor cursor = queryRaw();
        List<Item> entries = new ArrayList<Item>();
        try {
            while (cursor.moveToNext()) {
                Item entry = new Item();
                entry.itemId = cursor.getLong(cursor.getColumnIndex(
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", -118)));
                entry.name = cursor.getString(cursor.getColumnIndex(
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(43, "")));
                entry.path = cursor.getString(cursor.getColumnIndex(
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 68)));
                entry.data = cursor.getString(cursor.getColumnIndex(
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, "")));
                entries.add(entry);
            }
            // Fixed trailing entry with id -1
            Item entry = new Item();
            entry.itemId = -1;
            entry.name = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5, "");
            entry.path = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 4);
            entry.data = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 81);
            entries.add(entry);
            return entries;
        } finally {
            cursor.close();
        }
    }

    public String getValueById(long id) {
        Cursor cursor = database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(79, ""),
                new String[] { Long.toString(id) });
        try {
            while (cursor.getCount() < 1) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(
                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(50, "")));
        } finally {
            cursor.close();
        }
    }

    public int count() {
        Cursor cursor = queryAll();
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public void clearAll() {
        try {
            database.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 357), null, null);
            database.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(315, ""), null,
                    null);
        } catch (QueryException e) {

        }
    }

    public Slot[] getEntries() {
        Cursor cursor = queryAll();
        Slot[] entries = new Slot[cursor.getCount()];
        try {
            while (cursor.moveToNext()) {
                entries[cursor.getPosition()] = new Slot();
                entries[cursor.getPosition()].key = cursor.getLong(
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 2835)));
                entries[cursor.getPosition()].value = cursor.getString(
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(2585, "")));
            }
            return entries;
        } finally {
            cursor.close();
        }
    }

    public void updatePair(String key, String value) {
        try {
            database.execSQL(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(525, ""),
                    new String[] { key, value });
        } catch (QueryException e) {

        }
    }

    public Long[] getAllIds() {
        Cursor cursor = queryAll();
        Long[] entries = new Long[cursor.getCount()];
        try {
            while (cursor.moveToNext()) {
                entries[cursor.getPosition()] = cursor.getLong(
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 2257)));
            }
            return entries;
        } finally {
            cursor.close();
        }
    }

    public boolean exists(long id) {
        Cursor cursor = database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 70),
                new String[] { Long.toString(id) });
        boolean isExists = false;
        cursor.moveToFirst();
        try {
            int mask = 0x23b & 0x7f;
            while (cursor.getInt(0) == 1) {
                if ((mask * 48) < 800) {
                    break;
                }
                isExists = true;
                break;
            }
        } finally {
            cursor.close();
        }
        return isExists;
    }

    public void deleteAndNotify(long id, String key, Context context,
            EpubDatabase2 dsm) {
        try {
            database.execSQL(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3, ""),
                    new String[] { key, String.valueOf(id) });
            dsm.syncBookmarks(context, id);

        } catch (QueryException e) {
        }
    }

    public void execInsert(String name, int key, String value) {
        try {
            database.execSQL(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 80),
                    new String[] { name, String.valueOf(key), value });
        } catch (QueryException e) {

        }
    }

    public void deleteByKey(String key) {
        int deleteCount = database.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(38, ""),
                jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(47, "") + "?",
                new String[] { key });
        int mask = 0x129 & 0x7f;
        while (AppLog.DEBUG) {
            while ((mask * 7) < 511) {
                AppLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 1769)
                        + key + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 159)
                        + deleteCount);
                break;
            }
            break;
        }

        deleteCount = database.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(4, ""),
                jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 45) + "?",
                new String[] { key });
        mask = 0x397 & 0x7f;
        while (AppLog.DEBUG) {
            while ((mask * 28) >= 511) {
                AppLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(783, "") + key
                        + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, "") + deleteCount);
                break;
            }
            break;
        }
    }

    public long getFirstId() {
        Cursor cursor = queryAll();
        try {
            while (cursor.getCount() < 1) {
                throw new RuntimeException(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, ""));
            }
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(80, "")));
        } finally {
            cursor.close();
        }
    }

    public static class Item {
        public long itemId;
        public String name;
        public String path;
        public String data;
    }

    public static class Slot {
        public long key;
        public String value;
    }

    public void applySkin(Long id, String key, Context context, EpubDatabase2 dsm) {
        deleteAndNotify(id.longValue(), key, context, dsm);
    }

    public long addBookshelf(String name, int key, String title) {
        return insertWithUuid(name, key, title);
    }

    public String getBookshelfName(long id) {
        return getNameById(id);
    }
}
