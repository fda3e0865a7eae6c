package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfDao;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DateFormatUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.cdjapan.ebook.android.R;

public class EpubDatabase {

    public static final String EPUB_TABLE_NAME = "";
    public static final String EPUB_FLAG_TABLE_NAME = "";

    private final SQLiteDatabase db;

    public EpubDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor queryAll() {
        try {
            return queryOrdered(null);
        } catch (ReaderWriteException ex) {
            return null;
        }
    }

    public Cursor queryOrdered(String orderClause) {
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(StringDecryptor.decrypt("'>?9" , 116));
            return qb.query(db, null, null, null, null, null, orderClause);
        } catch (ReaderWriteException ex) {
            return null;
        }
    }

    public Map<String, Integer> getNameCounts() {
        Map<String, Integer> results = new HashMap<>();
        Cursor cursor = queryAll();
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("\u00169 %#\u0011&4" , 73)));
                int value = cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.decrypt(-61, "\u001c)$>\u0018*&% ?")));
                if(AppLog.DEBUG) {
                    AppLog.logDebug(StringDecryptor.decrypt("" , 9)+key+StringDecryptor.decrypt("" , 5)+value);
                }
                results.put(key, value);
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    public Cursor queryWhere(String whereClause) {
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(StringDecryptor.decrypt(",+(," , 95));
            qb.appendWhere(SubstringDecryptor.decrypt(1767, "\u0018;\"#%\u0013$*omq"));
            qb.appendWhereEscapeString(whereClause);
            return qb.query(db, null, null, null, null, null, null);
        } catch (ReaderWriteException ex) {
            return null;
        }
    }

    public BookRow[] loadAll() {
        try {
            return loadByKey(null);
        } catch (ReaderWriteException ex) {
            return null;
        }
    }

    public BookRow[] loadByKey(String orderClause) {
        Cursor cursor = queryOrdered(orderClause);
        BookRow[] result = new BookRow[cursor.getCount()];

        try {
            while (cursor.moveToNext()) {
                BookRow row = new BookRow();
                row.bookId = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("Lg~\u007fyGp~" , 19)));
                fillRow(row, cursor);
                result[cursor.getPosition()] = row;
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    private final void fillRow(BookRow row, Cursor cursor) {
        try {
            row.title = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(43, "Tblcj")));
            row.author = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("\u0001;ovlokdbX}{f" , -2)));
            row.publisher = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("Ugmyk|dNdvff\u007fxv" , 42)));
            row.filePath = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(146, "Meqge~ww")));
            row.coverPath = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("\u0012:'%<0=5<:\u0008-+6" , 1485)));
            row.pageCount = cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.decrypt(1485, "\u0012=;1%' ")));
            row.position = cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.decrypt(45, "Rjfca~rmJye||h")));
        } catch (ReaderWriteException ex) { }
    }

    public BookRow[] loadSorted() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(SubstringDecryptor.decrypt(4, "wnoi"));
        Cursor cursor = qb.query(db, null, SubstringDecryptor.decrypt(4, ""), null, null, null, StringDecryptor.decrypt("\u000e6:'%:6!\u00065)88," , 113));

        BookRow[] result = new BookRow[cursor.getCount()];
        List<BookRow> delayed = new ArrayList<BookRow>();
        BookRow preRow = null;
        BookRow postRow = null;

        try {
            while (cursor.moveToNext()) {
                BookRow row = new BookRow();
                row.bookId = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(1357, "\u0012=$9?\r:0")));
                fillRow(row, cursor);
                if (EnvironmentCheck.isDebugEnvironment()) {
                    // the two marker entries are held back and appended at the end
                    if(row.bookId.equals(SubstringDecryptor.decrypt(5, ""))) {
                        preRow = row;
                        continue;
                    } else if(row.bookId.equals(SubstringDecryptor.decrypt(5, ""))) {
                        postRow = row;
                        continue;
                    }
                    delayed.add(row);
                    continue;
                }
                result[cursor.getPosition()] = row;
            }
        } finally {
            cursor.close();
        }

        if (preRow != null) {
            delayed.add(preRow);
        }

        if (postRow != null) {
            delayed.add(postRow);
        }

        if (EnvironmentCheck.isDebugEnvironment()) {
            result = delayed.toArray(new BookRow[delayed.size()]);
        }

        return result;

    }

    public void insertRecord(String id, String name, String folder, int packaging, int defaultView, int viewStyle, String address) {
        try {
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.decrypt(4, "[vmnfVco"), id);
            values.put(StringDecryptor.decrypt("\u000c:4;2" , 1395), name);
            values.put(SubstringDecryptor.decrypt(117, "\n 2**342"), folder);
            values.put(StringDecryptor.decrypt("\u0016.$;#\" 15\r&&9" , 105), (String)null);
            values.put(StringDecryptor.decrypt("\u0000- :\u001c&*),;" , 351), packaging);
            values.put(SubstringDecryptor.decrypt(4, "[aotxekrSb|kuc"), defaultView);
            values.put(StringDecryptor.decrypt("\u000e$:1\"\u0009#!)?" , 1617), viewStyle);
            values.put(SubstringDecryptor.decrypt(59, "Dhukr\"/#*(\u001a35$"), (String)null);
            values.put(SubstringDecryptor.decrypt(209, "\u000e; \u000b7#9<5?"), 1);
            values.put(SubstringDecryptor.decrypt(969, "\u0016..?.<& %;<:"), address);
            values.put(StringDecryptor.decrypt("Cn{midq\\ma" , 28), (Integer)null);
            values.put(SubstringDecryptor.decrypt(429, "R|j|ts`qJrvl|"), (String)null);
            values.put(StringDecryptor.decrypt("L`tq" , 51), (String)null);

            db.insert(StringDecryptor.decrypt("nuv." , 61), null, values);
        }
        catch (ReaderWriteException ex) { }
    }

    public void insertRecordFlagged(String id, String name, String folder, String culture, int packaging, int defaultView, int viewStyle, String address, boolean position, String deviceID) {
        ContentValues values = new ContentValues();
        values.put(StringDecryptor.decrypt("Ytc`dTei" , 6), id);
        values.put(StringDecryptor.decrypt("[kgjm" , 4), name);
        values.put(SubstringDecryptor.decrypt(84, "\u000b#3%+055"), folder);
        values.put(SubstringDecryptor.decrypt(11, "Thbya|~swK`d{"), culture);
        values.put(StringDecryptor.decrypt("\u000858\"\u0004>214s" , 759), packaging);
        values.put(SubstringDecryptor.decrypt(166, "YcazzgmtQ`buwa"), defaultView);
        values.put(SubstringDecryptor.decrypt(5, "Zpnm~U\u007fu}k"), viewStyle);
        values.put(SubstringDecryptor.decrypt(759, "\u0008,1/6>3?6l^wqh"), address);
        values.put(StringDecryptor.decrypt("Yn{Vh~bibj" , 6), position ? 1 : 0);
        values.put(StringDecryptor.decrypt("H||ixntnkinl" , 23), deviceID);
        db.insert(SubstringDecryptor.decrypt(1665, "rijj"), null, values);
    }

    public void insertRecordFull(String id, String name, String folder, String culture, int packaging, int defaultView, int viewStyle, String address, boolean position, String deviceID, Integer amount, String title, String content) {
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.decrypt("ZulagUbh" , 5), id);
            values.put(SubstringDecryptor.decrypt(3, "\\jdkb"), name);
            values.put(StringDecryptor.decrypt("\u0006,>..70n" , 1785), folder);
            values.put(StringDecryptor.decrypt("\u0016.$;#\" 15\r&&9" , -23), culture);
            values.put(StringDecryptor.decrypt("YjiqUicbe|" , 6), packaging);
            values.put(SubstringDecryptor.decrypt(3, "\\`luwdhsTc\u007fjjb"), defaultView);
            values.put(SubstringDecryptor.decrypt(169, "V|bizQ{iaw"), viewStyle);
            values.put(StringDecryptor.decrypt("Ys`|giblgcOd`\u007f" , 6), address);
            values.put(SubstringDecryptor.decrypt(-25, "\u0018!:\u0015)9#*#5"), position ? 1 : 0);
            values.put(SubstringDecryptor.decrypt(4, "[actk{c{xdaa"), deviceID);
            values.put(SubstringDecryptor.decrypt(101, "\u001a5\": /8\u0013$*"), amount);
            values.put(StringDecryptor.decrypt("\u000b'3;=8)>\u00039?+e" , 116), title);
            values.put(SubstringDecryptor.decrypt(5, "Zrfo"), content);
            db.insert(StringDecryptor.decrypt("tc`d" , 7), null, values);
        }
        catch (ReaderWriteException ex) { }
    }

    public String[] listNames() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(StringDecryptor.decrypt("ulag" , 6));

        Cursor cursor = qb.query(db, null, SubstringDecryptor.decrypt(975, "\u0010#%3'!&vjxk"), null, null, null, StringDecryptor.decrypt("\u0014($=?<0+\u000c;'22*" , -21));

        String[] arr = new String[cursor.getCount()];
        try {
            while (cursor.moveToNext()) {
                arr[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("[kgjm" , 4)));
            }
        } finally {
            cursor.close();
        }
        return arr;
    }

    public void reloadRecord(BookRecord row) {
        Cursor cursor = queryWhere(row.bookId);

        try {
            if (cursor.getCount() == 0) {
                throw new IllegalArgumentException();
            }

            cursor.moveToFirst();
            fillRow(row, cursor);

            SimpleDateFormat format = new SimpleDateFormat(SubstringDecryptor.decrypt(6, "\u007f~qp%FA\"jk"));
            Date date = DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(5, "ZtbdlkxiRjndt"))), format);
            row.setAddedDate(date);
            row.setProgress(cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("[kgjm" , 4))));
            row.setNote(cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("\u0002::sbpjtqohf" , 125))));
            row.setProgressValue(cursor.getInt(cursor.getColumnIndex(StringDecryptor.decrypt("RcnhNp|{~e" , 45))));
            row.setPageText(row.pageCount);
            row.setSeriesName(row.bookId);

            row.setIndex(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.decrypt(-95, "^qfvlctW`n")))));
            row.setVolume(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(2537, "\u0016&*8(=;\u000f'7!'<99"))));
            row.setTag(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(-22, "\u0015?-*"))));
        } finally {
            cursor.close();
        }
    }

    public int countRows() {
        Cursor cursor = db.rawQuery(SubstringDecryptor.decrypt(-58, "\u0015\u0002\u0004\u000c\u0009\u001fl\u000e\u0001\u001a\u001e\u0005zy}u\u0010\u0005\u0017\u0014z(740"), null);

        try {
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            return count;
        } finally {
            cursor.close();
        }
    }

    public BookshelfDao getShelfEntry(Context context, String uid) {
        try {
            boolean exists = isInBookshelf(uid);
            return new BookshelfDao(context, uid, exists);
        } catch (ReaderWriteException ex) {
            return null;
        }
    }

    public boolean isInBookshelf(String bookId) {
        Cursor cursor = db.rawQuery(SubstringDecryptor.decrypt(21, "FS[]ZN;Ctm@btlgh`&AZFG+\u007ffga0FZVFP6HkrsuCtz?}a}"), new String[] { bookId });

        try {
            if (cursor.getCount() == 0) {
                return false;
            }

            cursor.moveToFirst();
            int value = cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.decrypt(58, "EroB|j.%.&")));
            return value == 1;
        } finally {
            cursor.close();
        }
    }

    public void updateRecord(String id, String name, String folder, String culture, int packaging, int defaultView, int viewStyle, String address, String position) {
        try {
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.decrypt(4, "[kgjm"), name);
            values.put(SubstringDecryptor.decrypt(118, "\u0009!=+)233"), folder);
            values.put(SubstringDecryptor.decrypt(2597, "Zbh\u007fgfdmiQzb}"), culture);
            values.put(SubstringDecryptor.decrypt(62, "Ar!9\u001d!+*-4"), packaging);
            values.put(SubstringDecryptor.decrypt(21, "Jr~kivzeBqmddp"), defaultView);
            values.put(SubstringDecryptor.decrypt(86, "\u0009!1<-\u0004($.:"), viewStyle);
            values.put(StringDecryptor.decrypt("\\pmsjjgkb`R{}|" , 3), address);
            values.put(SubstringDecryptor.decrypt(139, "Thh}lbxbg}zx"), position);
            db.update(SubstringDecryptor.decrypt(-42, "%<17"), values, StringDecryptor.decrypt("IdsptDuy>\"`~" , -74), new String[] { id });
        }
        catch (ReaderWriteException ex) { }
    }

    public void updateBookRow(String id, String title, String folder, int packaging, int defaultView, int viewStyle, String culture, String address, Integer amount, String title2, String content) {
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.decrypt("\u0016$*!(" , -23), title);
            values.put(SubstringDecryptor.decrypt(-32, "\u001f-#7!62\u0018>,88%\" "), folder);
            values.put(SubstringDecryptor.decrypt(1323, "TalvPr~}xg"), packaging);
            values.put(SubstringDecryptor.decrypt(4, "[aotxekrSb|kuc"), defaultView);
            values.put(StringDecryptor.decrypt("Yqal}Txt~j" , 6), viewStyle);
            values.put(SubstringDecryptor.decrypt(17, "Nf{axtyypvDior"), culture);
            values.put(StringDecryptor.decrypt("\u000488-<rhrwmjh" , 123), address);
            values.put(StringDecryptor.decrypt("Pct`zqfI~|" , 1295), amount);
            values.put(SubstringDecryptor.decrypt(6, "Yumeoj\u007fhQkqew"), title2);
            values.put(StringDecryptor.decrypt("\u001e6\"#" , 225), content);
            values.put(SubstringDecryptor.decrypt(285, "Bmkauwp"), (Integer)0);
            db.update(StringDecryptor.decrypt("vmnf" , 37), values, StringDecryptor.decrypt("\\wnoiW`n+1-1" , 3), new String[] { id });
        }
        catch (ReaderWriteException ex) { }
    }

    public void updateDetails(String id, String name, String folder, int packaging, int defaultView, String culture, String address, Integer amount, String title, String content) {
        try {
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.decrypt(56, "Gw{vy"), name);
            values.put(SubstringDecryptor.decrypt(72, "\u0017%+?)>:\u0010&4  =:8"), folder);
            values.put(SubstringDecryptor.decrypt(159, "@m`z\\fjil{"), packaging);
            values.put(SubstringDecryptor.decrypt(363, "\u0014($=?<0+\u000c;'22*"), defaultView);
            values.put(SubstringDecryptor.decrypt(153, "Fnsip|qahn\\qwj"), culture);
            values.put(StringDecryptor.decrypt("_egpgwow|`ee" , 32), address);
            values.put(StringDecryptor.decrypt("Zubz`oxSdj" , 5), amount);
            values.put(StringDecryptor.decrypt("\u0011=5=72'0\u000939-?" , 78), title);
            values.put(SubstringDecryptor.decrypt(21, "Jbv\u007f"), content);
            values.put(SubstringDecryptor.decrypt(65, "\u001e17%134"), (Integer)0);
            db.update(StringDecryptor.decrypt("8'$ " , -21), values, StringDecryptor.decrypt("Ehwtp@ie\">$:" , -102), new String[] { id });
        }
        catch (ReaderWriteException ex) { }
    }

    public boolean hasEntries(String query) {
        Cursor cursor = db.rawQuery(StringDecryptor.decrypt("\n\u001f\u0017\u0019\u001e\n\u007fCNWMP-,.(OXDA-}dy\u007f2D\\PDR8FipusAvd!?#;" , 121), new String[] { query });
        try {
            cursor.moveToFirst();
            return cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    public void updateTriple(String label, int position, String newTitle) {
        try {
            db.execSQL(StringDecryptor.decrypt("IMZ^TD\"polh'[L^+S`owOs}|\u007ff6*8&6;Ck{m3(--dxfxh\u001e\u0002\u000e\u001e\u0008n\u0010#:;=\u000b<2weye" , 28), new Object[] {position, newTitle, label});
        } catch (ReaderWriteException ex) { }
    }

    public void setOrder(String id, int position) {
        try {
            db.execSQL(SubstringDecryptor.decrypt(94, "\u000b\u000f\u0004\u0000\u0016\u0006d6-.&i\u0019\u000e\u0018m\u0011+9\"\"?5,\u00098*=?)|`~` VJFV@&X{bceSdj/-1-"), new Object[] {position, id});
        } catch (ReaderWriteException ex) { }
    }

    public void deleteByKey(String orderClause) {
        try {
            db.delete(SubstringDecryptor.decrypt(8, "{bce"), SubstringDecryptor.decrypt(4, "[vmnfVco,0.0"), new String[] { orderClause });
        } catch (ReaderWriteException ex) { }
    }

    public void deleteRecord(String id) {
        try {
            db.delete(SubstringDecryptor.decrypt(73, ":!\"\""), StringDecryptor.decrypt("R}dy\u007fMzp5+7'" , 1197), new String[] { id });
        } catch (ReaderWriteException ex) { }
    }

    public boolean isPageInRange(Context context, String id, int pageNum) {
        BookshelfDao shelfEntry = getShelfEntry(context, id);
        int count = shelfEntry.getPageCount();
        return pageNum <= count;
    }

    public AlertDialog showBookshelfMoveError(Context context, String id, int pageNum) {
        try {
            BookshelfDao shelfEntry = getShelfEntry(context, id);
            int count = shelfEntry.getPageCount();
            String message = context.getString(R.string.ERROR_BOOKSHELF_MOVE, pageNum, count);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, null);
            AlertDialog alert = builder.show();
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            return alert;
        } catch (ReaderWriteException ex) {
            return null;
        }
    }

    public boolean exists(String name) {
        return isMissing(name);
    }

    public boolean find(String uid) {
        return isInBookshelf(uid);
    }

    public BookshelfDao getSkin(Context context, String uid) {
        return getShelfEntry(context, uid);
    }

    public boolean canApply(Context context, String uid, int pageNum) {
        return isPageInRange(context, uid, pageNum);
    }

    public boolean isSkinUnitsCountBigger(Context context, String uid, int pageNum) {
        return isPageInRange(context, uid, pageNum);
    }

    public AlertDialog createSkinShortageDialog(Context context, String uid, int pageNum) {
        return showBookshelfMoveError(context, uid, pageNum);
    }

    public void insertBookRecord(String id, String name, String folder, String culture, int packaging, int defaultView, int viewStyle, String address, boolean position, String deviceID, Integer amount, String title, String content) {
        insertRecordFull(id, name, folder, culture, packaging, defaultView, viewStyle, address, position, deviceID, amount, title, content);
    }

    public void upsertBook(String id, String title, String folder, int packaging, int defaultView, int viewStyle, String culture, String address, Integer amount, String title2, String content) {
        updateBookRow(id, title, folder, packaging, defaultView, viewStyle, culture, address, amount, title2, content);
    }

    public void deleteAll() {
        try {
            db.delete(SubstringDecryptor.decrypt(161, "rijj"), null, null);
        } catch (ReaderWriteException ex) { }
    }

    public void setFlagOne(String folder) {
        try {
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.decrypt(75, "\u0014?9/;%\""), Integer.valueOf(1));
            db.update(SubstringDecryptor.decrypt(-27, "6-.&"), values, StringDecryptor.decrypt("ZulagUbh-3//" , 5), new String[] { folder });
        }
        catch (ReaderWriteException ex) { }
    }

    public void resetFlags() {
        try {
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.decrypt(6, "Yt|h~~\u007f"), Integer.valueOf(1));
            db.update(SubstringDecryptor.decrypt(693, "f}~v"), values, StringDecryptor.decrypt("\u000b19 655:8\u0002+-,a~}dzf\u0006\u0006\rj\u0014:(<<9><shkvh" , 84), new String[] { "", ""});
        }
        catch (ReaderWriteException ex) { }
    }

    public void resetAll() {
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.decrypt("\u0008+-;/)." , -41), Integer.valueOf(0));
            db.update(StringDecryptor.decrypt("0/,(" , 1891), values, null, null);
        }
        catch (ReaderWriteException ex) { }
    }

    public boolean isMissing(String name) {
        Cursor cursor = db.rawQuery(SubstringDecryptor.decrypt(1403, "\u0008\u0019\u0011\u001b\u001cT!]polhXam*M^BC/cz{}4B^RJ\\:Dovwq_hf#9%9"), new String[] { name });
        try {
            return cursor.getCount() != 0;
        } finally {
            cursor.close();
        }
    }

    public void markCompleted() {
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.decrypt("\u0003.*>441" , -36), Integer.valueOf(2));
            db.update(SubstringDecryptor.decrypt(195, "0/,("), values, StringDecryptor.decrypt("G}ulrqq~d^wqh%:9(6*JBI.Pft``}zx7$':$" , -104), new String[] { "", ""});
        }
        catch (ReaderWriteException ex) { }
    }

    public BookRecord[] loadShelf(Context context) {
        BookRecord[] result = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(SubstringDecryptor.decrypt(891, "(740"));
        Cursor cursor = qb.query(db, null, SubstringDecryptor.decrypt(5, ""), null, null, null,
                SubstringDecryptor.decrypt(89, "\u0006>2/-2>9\u001e-1  4"));

        result = new BookRecord[cursor.getCount()];
        try {
            while (cursor.moveToNext()) {
                BookRecord record = new BookRecord();
                record.bookId = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(399, "Pcz{}K|r")));
                fillRow(record, cursor);
                SimpleDateFormat format = new SimpleDateFormat(StringDecryptor.decrypt("bedg0ML-g`" , 27));
                Date addDate = DateFormatUtils.parseDate(
                        cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(2, "]qaicf{lUomyk"))),
                        format);
                record.setAddedDate(addDate);
                record.setProgress(cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("Zhfel" , 5))));
                record.setNote(cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("Rjjcr`zda\u007fxv" , 1197))));
                record.setProgressValue(cursor.getInt(cursor.getColumnIndex(StringDecryptor.decrypt("ZkfpVhdcf}" , 5))));
                record.setPageText(record.pageCount);
                record.setSeriesName(record.bookId);
                record.setIndex(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.decrypt(697, "Fi~nt{l\u001f(&"))));
                record.setVolume(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(47, "P|pfvgaIa}kirss"))));
                record.setTag(cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("Zrfo" , 5))));
                result[cursor.getPosition()] = record;
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    public void refreshRow(BookRow row) {
        Cursor cursor = queryWhere(row.bookId);

        try {
            if (cursor.getCount() == 0) {
                throw new IllegalArgumentException();
            }

            cursor.moveToFirst();
            fillRow(row, cursor);
        } finally {
            cursor.close();
        }
    }


    public static class Record extends BookRow {
    }

    public static class BookRecord extends Record {
        private Date addedDate;
        private String title2;
        private String note;
        private int score;
        private Double rating;
        private int progressPosition = 0;

        private String seriesName;
        private boolean completed;
        private String volume;
        private String tag;
        private Integer index;

        private String pageText;

        public String getTitle() {
            try {
                String result = StringUtils.isEmpty(title2) ? "" : title2;
                return result;
            } catch (ReaderWriteException ex) {
                return null;
            }
        }

        public void setProgress(String title) {
            try {
                this.title = title;
            } catch (ReaderWriteException ex) { }
        }

        public void setPageText(int pageCount) {
            try {
                this.pageText = String.valueOf(pageCount);
            } catch (ReaderWriteException ex) { }
        }

        public void setTitle(String title) {
            try {
                this.title2 = title;
            } catch (ReaderWriteException ex) { }
        }

        public String getVolumeProgress() {
            return title;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            try {
                this.note = note;
            } catch (ReaderWriteException ex) { }
        }

        public Integer getProgress() {
            try {
                return progressPosition;
            } catch (ReaderWriteException ex) {
                return null;
            }
        }

        public void setProgressValue(int value) {
            try {
                this.progressPosition = value;
            } catch (ReaderWriteException ex) { }
        }

        public Double getRating() {
            return rating;
        }

        public String getPageText() {
            return pageText;
        }

        public void setRating(Double rating) {
            try {
                this.rating = rating;
            } catch (ReaderWriteException ex) { }
        }

        public void setScore(int score) {
            try {
                this.score = score;
            } catch (ReaderWriteException ex) { }
        }

        public Integer getScore() {
            try {
                Integer result = (score == 0) ? null : Integer.valueOf(this.score);
                return result;
            } catch (ReaderWriteException ex) {
                return null;
            }
        }

        public void setAddedDate(Date addedDate) {
            try {
                this.addedDate = addedDate;
            } catch (ReaderWriteException ex) { }
        }

        public Date getAddedDate() {
            return addedDate;
        }

        public boolean isCompleted() {
            return completed;
        }

        public void setCompleted(boolean completed) {
            try {
                this.completed = completed;
            } catch (ReaderWriteException ex) { }
        }

        public boolean isReadable(Context context) {
            boolean result = false;
            if(this.pageCount == 0) {
                if(canOpen(context) && Integer.parseInt(this.publisher) > Integer.parseInt(this.filePath)) {
                    result = true;
                }
            }

            return result;

        }

        public boolean canOpen(Context context) {
            try {
                boolean result = false;
                result = BookshelfDao.isRegistered(context, bookId, this.filePath);

                if (result == false && author == null) {
                    result = true;
                }

                return result;
            } catch (ReaderWriteException ex) {
                return false;
            }
        }

        public void setTag(String tag) {
            try {
                this.tag = tag;
            } catch (ReaderWriteException ex) { }
        }

        public String getTag() {
            return tag;
        }

        public void setVolume(String volume) {
            try {
                this.volume = volume;
            } catch (ReaderWriteException ex) { }
        }

        public String getVolume() {
            return volume;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public void setSeriesName(String seriesName) {
            try {
                this.seriesName = seriesName;
            } catch (ReaderWriteException ex) { }
        }

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            try {
                this.index = index;
            } catch (ReaderWriteException ex) { }
        }
    }



    public static class BookRow {
        public String bookId;

        public String title;
        public String author;

        public String label;
        public String publisher;

        public String filePath;
        public String coverPath;

        public int pageCount;
        public int position;
    }


    public interface EpubColumns extends BaseColumns {
        public static final String COLUMN_N = "";
        public static final String COLUMN_R = "";

        public static final String COLUMN_A = "";
        public static final String COLUMN_B = "";
        public static final String COLUMN_C = "";
        public static final String COLUMN_D = "";
        public static final String COLUMN_X = "";
        public static final String COLUMN_Y = "";

        public static final String COLUMN_U = "";
        public static final String COLUMN_I = "";

        public static final String COLUMN_H = "";
        public static final String COLUMN_M = "";
        public static final String COLUMN_O = "";
        public static final String COLUMN_P = "";
        public static final String COLUMN_K = "";

    }
}
