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
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(112, "\u000f?3>1"), name);
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(35, "\\`luwdhsTc\u007fjjb"), key);
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u0018;\"#%\u0013$*", 1127), title);
            long id = database.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(" ,+.5/-%,", 66), "", values);
            int mask = 0x37c & 0x7f;
            while (id > 0) {
                if ((mask * 61) < 256) {
                    break;
                }
                ContentValues values2 = new ContentValues();
                values2.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1375, "\u0000\".-(7-#+.\u0016#/"), id);
                values2.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(15, "Ped{w"), path);
                database.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3, "akjmt`lfmSx{ft"), "", values2);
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
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u001b+'*-", 228), name);
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1081, "F~romr~9\u001e-1  4"), key);
            values.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("X{bceSdj", 135), title);
            long id = database.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("gihczbn`k", 5), "", values);
            while (id > 0) {
                ContentValues values2 = new ContentValues();
                values2.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, "YegfaxdhbiOxv"), id);
                values2.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("U~ydj", 42), UUID.randomUUID().toString());
                database.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("akjmt`lfmSx{ft", 3), "", values2);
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
            builder.setTables(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("gihczbn`k", 5));
            return builder.query(database, null, null, null, null, null,
                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u0012*&#!>2-\n9%<<(", 109));
        } catch (QueryException e) {

        }
        return null;
    }

    public Cursor queryRaw() {
        try {
            return database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-46, "\u0001\u0016\u0018\u0010\u0015\u0003x;547.6:,'l\u001c-!jg\u0017'+&)an\u0010%$;7xu\u0009$304\u000459~\u0019RNO#fjil{aogj-BJVE2Y[\\X7zvupou{sf^wvma&HF)Uicbe|xt~uK|r7%9xtsvmw%-$m\u001b,\"g\u0007\u001b\u000e\u000e\u001em\u000c\u0016p\u000e6:'%:6!\u00065)88,"), null);
        } catch (QueryException e) {

        }
        return null;
    }

    public String[] getNames(String key) {
        Cursor cursor = database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("BW_QVB7Glorx=XM\u000f\u000cb!+*-4 ,&-\u00138;&4q\u0005\u001b\u0011\u0007\u0013w\u0007;547.6:,'\u001d* e{gw", 945),
                new String[] { key });
        String[] entries = new String[cursor.getCount()];
        try {
            while (cursor.moveToNext()) {
                entries[cursor.getPosition()] = cursor.getString(
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5, "Zsram")));
            }
            return entries;
        } finally {
            cursor.close();
        }
    }

    public String getNameById(long id) {
        String query = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u0018\u0009\u0001\u000b\u000c\u0004q\r=583w\u001e\u000b\u0015\u0016|?10krjfhc&P@LXN,Rgk0,2,", -21);
        Cursor cursor = database.rawQuery(query,
                new String[] { Long.toString(id) });
        try {
            while (cursor.getCount() < 1) {
                return "";
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(
                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(164, "[kgjm")));
        } finally {
            cursor.close();
        }
    }

    public String[] getNamesByKey(String key) {
        Cursor cursor = database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-97, "LEMG@P%Ynl)LYC@.m\u007f~y`|pzq8NR^NX>@3*+-\u001b,\"guiu"),
                new String[] { key });
        String[] entries = new String[cursor.getCount()];
        try {
            while (cursor.moveToNext()) {
                entries[cursor.getPosition()] = cursor.getString(
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, "Ynl")));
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
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("Ubh", -118)));
                entry.name = cursor.getString(cursor.getColumnIndex(
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(43, "Tblcj")));
                entry.path = cursor.getString(cursor.getColumnIndex(
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u001b03.,", 68)));
                entry.data = cursor.getString(cursor.getColumnIndex(
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, "Ytc`dTei")));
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
        Cursor cursor = database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(79, "\u001c\u0015\u001d\u0017\u0010\u0000u\u0009$304\u000459~\u0019\u0012\u000e\u000fc&*),;!/'*m\u0019\u0007\u0015\u0003\u0017s\u000b<2weye"),
                new String[] { Long.toString(id) });
        try {
            while (cursor.getCount() < 1) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(
                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(50, "M`\u007f|xHq}")));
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
            database.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("')(#:\". +", 357), null, null);
            database.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(315, "ysrul($.%\u001b03.,"), null,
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
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("L}q", 2835)));
                entries[cursor.getPosition()].value = cursor.getString(
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(2585, "Ftzqx")));
            }
            return entries;
        } finally {
            cursor.close();
        }
    }

    public void updatePair(String key, String value) {
        try {
            database.execSQL(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(525, "X^KQEW3vzy|kq\u007fwz=MZT!]mehc'5)59,ZFJBT2L}q6*8&+"),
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
                        cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u000e;7", 2257)));
            }
            return entries;
        } finally {
            cursor.close();
        }
    }

    public boolean exists(long id) {
        Cursor cursor = database.rawQuery(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u0015\u0002\u0004\u000c\u0009\u001fl\u000e\u0001\u001a\u001e\u0005zy}u\u0010\u0005\u0017\u0014z9325,($.%d\u0012\u000e\u0002\u001a\u000cj\u0014%)nrpn", 70),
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
            database.execSQL(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3, "VTAGSM)hdcf}gu}t3GPB7GjqrrBw{ <\"<$RNBZL*Tei.20."),
                    new String[] { key, String.valueOf(id) });
            dsm.syncBookmarks(context, id);

        } catch (QueryException e) {
        }
    }

    public void execInsert(String name, int key, String value) {
        try {
            database.execSQL(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u0005\u0001\u0016\u0012\u0000\u0010v5761(4829`\u0012\u0007\u0017d\u001a(&%,jvlrbo\u000f5; $97.\u00076(?9/~b >\"TL@TB(Vco,0.0", 80),
                    new String[] { name, String.valueOf(key), value });
        } catch (QueryException e) {

        }
    }

    public void deleteByKey(String key) {
        int deleteCount = database.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(38, "dhgbyciah"),
                jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(47, "Pyu2.4") + "?",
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

        deleteCount = database.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(4, "fjil{aogjR{zyu"),
                jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("Rl`\u007fza{qypHq}:&<", 45) + "?",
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
            return cursor.getLong(cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(80, "\u000f86")));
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
