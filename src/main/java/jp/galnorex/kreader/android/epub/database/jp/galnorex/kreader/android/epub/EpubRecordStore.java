package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;

public class EpubRecordStore {
    
    public static final String EMPTY = "";
    
    private final SQLiteDatabase db;
    
    public EpubRecordStore(SQLiteDatabase db) {
        this.db = db;
    }
    
    public void deleteById(int id) {
        if (DebugLog.DEBUG) {DebugLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(-77, "") + id);}
        db.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("\u000f\u0019\u0018", 1653), jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("\u0002$0ojgft`tX{}eymjk/-1-", 2301), new String[] { String.valueOf(id) });
    }
    
    public void insert(DownloadStatus status) {
        deleteByName(status.getMessage());
        
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(4, "[\u007fihclo{i\u007fQzexv"), status.getMessage());
        fieldValues.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("Z|hgbon|h|Pce}aurs", 3717), status.getFlags());
        fieldValues.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(43, "TvbadutbvfJecym\u007f"), status.getState());
        db.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("@TS", 26), null, fieldValues);
        
        if (DebugLog.DEBUG) {DebugLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("", 55) + status.getMessage());}
    }
    
    public DownloadStatus findRecord(String query) {
        String sql = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(63, "L\u0005\r\u0007\u0000\u0010elg\u000e\u001b\u0005\u0006l\u0017\u0001\u0000p\u0006\u001a\u0016\u0006\u0010v\u0008\"65098.:2\u001e76-!fzhv");
        
        String[] queryArgs = new String[] { query };
        Cursor cursor = db.rawQuery(sql, queryArgs);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            
            DownloadStatus status = new DownloadStatus();
            fillFromCursor(status, cursor);
            return status;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    public void deleteByName(String name) {
        if (DebugLog.DEBUG) {DebugLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("", 1215) + name);}
        db.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt("\u0009\u001b\u001a", 851), jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(1711, "Pj~}xqpfrjFonuy>\"`~"), new String[] { name });
    }
    
    private final void fillFromCursor(DownloadStatus status, Cursor cursor) {
        try {
            status.setMessage(cursor.getString(cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(295, "Xrfe`ih~jbNgf}q"))));
            status.setFlags(cursor.getInt(cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(83, "\u000c.:9<=<*>.\u0002-+/3#$!"))));
            status.setState(cursor.getInt(cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(3, "\\~jilmlzn~R}{qew"))));
        } catch (RecordAccessException e) {
        }
    }
    
    public void resetStorage(int storage) {
        deleteById(storage);
    }

    public void deleteAll() {
        try {
            db.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(2745, "CUT"), null, null);
        } catch (RecordAccessException e) {
        }
    }
    
    public interface Columns extends BaseColumns {
        String COLUMN_1 = "";
        String COLUMN_2 = "";
        String COLUMN_3 = "";
        
    }
    
}
