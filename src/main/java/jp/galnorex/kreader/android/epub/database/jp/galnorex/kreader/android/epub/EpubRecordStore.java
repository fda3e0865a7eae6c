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
        if (DebugLog.DEBUG) {DebugLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(-77, EMPTY) + id);}
        db.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt(EMPTY, 1653), jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt(EMPTY, 2301), new String[] { String.valueOf(id) });
    }
    
    public void insert(DownloadStatus status) {
        deleteByName(status.getMessage());
        
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(4, EMPTY), status.getMessage());
        fieldValues.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt(EMPTY, 3717), status.getFlags());
        fieldValues.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(43, EMPTY), status.getState());
        db.insert(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt(EMPTY, 26), null, fieldValues);
        
        if (DebugLog.DEBUG) {DebugLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt(EMPTY, 55) + status.getMessage());}
    }
    
    public DownloadStatus findRecord(String query) {
        String sql = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(63, EMPTY);
        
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
        if (DebugLog.DEBUG) {DebugLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt(EMPTY, 1215) + name);}
        db.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.decrypt(EMPTY, 851), jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(1711, EMPTY), new String[] { name });
    }
    
    private final void fillFromCursor(DownloadStatus status, Cursor cursor) {
        try {
            status.setMessage(cursor.getString(cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(295, EMPTY))));
            status.setFlags(cursor.getInt(cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(83, EMPTY))));
            status.setState(cursor.getInt(cursor.getColumnIndex(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(3, EMPTY))));
        } catch (RecordAccessException e) {
        }
    }
    
    public void resetStorage(int storage) {
        deleteById(storage);
    }

    public void deleteAll() {
        try {
            db.delete(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.decrypt(2745, EMPTY), null, null);
        } catch (RecordAccessException e) {
        }
    }
    
    public interface Columns extends BaseColumns {
        String COLUMN_1 = "";
        String COLUMN_2 = "";
        String COLUMN_3 = "";
        
    }
    
}
