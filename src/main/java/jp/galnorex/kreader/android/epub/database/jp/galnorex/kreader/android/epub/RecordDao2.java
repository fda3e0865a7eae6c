package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

public class RecordDao2 {

  public interface RecordColumns extends BaseColumns {
    String KEY = "";
    String VALUE = "";
    String VERSION = "";
  }
  
  public static final String EMPTY = "";
  
  private final SQLiteDatabase db;
  
  public RecordDao2(SQLiteDatabase db) {
    this.db = db;
  }

  private final void readRow(DownloadStatus bk, Cursor cursor) {
    try {
      bk.setMessage(cursor
        .getString(cursor.getColumnIndex(StringDecryptor.decrypt("\u00182&% )(>*\"\u000e'&=1", 231))));
      bk.setFlags(cursor.getInt(cursor
        .getColumnIndex(SubstringDecryptor.decrypt(3, "\\~jilmlzn~R}{\u007fcstq"))));
      bk.setState(cursor
        .getInt(cursor.getColumnIndex(StringDecryptor.decrypt("\\~jilmlzn~R}{qew", 3))));
    } catch (BookmarkLockException e) {
      // ignored
    }
  }

  public void deleteById(String id) {
    if (AppLog.DEBUG) {
      AppLog.logDebug(StringDecryptor.decrypt("", 3) + id);
    }
    db.delete(SubstringDecryptor.decrypt(94, "\u000c\u001a\u000e\u0015\u0003\u000f\u001b\u001f\u0009\u0008"), SubstringDecryptor.decrypt(20, "Koyxs|\u007fkyoAjuhf#9%9"), new String[] { id });
  }

  public DownloadStatus findById(String id) {
    String sql = StringDecryptor.decrypt("VCKMJ^+&-H]_\\2AQ[BVTF@TS=IWESG#[\u007fihclo{i\u007fQzexv3)5)", 5);
    Cursor cursor = db.rawQuery(sql, new String[] { id });
    try {
      if (cursor.moveToFirst()) {
        DownloadStatus bk = new DownloadStatus();
        readRow(bk, cursor);
        return bk;
      }
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return null;
  }

  public void deleteAll() {
    try {
      db.delete(StringDecryptor.decrypt("WCI\\HFTVBA", 5), null,
          null);
    } catch (BookmarkLockException e) {
      // ignored
    }
  }

  public void save(DownloadStatus entry) {
    deleteById(entry.getMessage());
    ContentValues values = new ContentValues();
    values.put(SubstringDecryptor.decrypt(99, "\u001c>*),-,:.>\u0012;:95"), entry.getMessage());
    values.put(StringDecryptor.decrypt("\u001a<('\"/.<(<\u0010#%=!523", 69), Integer.valueOf(entry.getFlags()));
    values.put(SubstringDecryptor.decrypt(247, "\u0008\"65098.:r^qweqc"), Integer.valueOf(entry.getState()));
    db.insert(SubstringDecryptor.decrypt(4,
                                           "V@HSIEUQCB"), null,
        values);
    if (AppLog.DEBUG)
      AppLog.logDebug(StringDecryptor.decrypt("", 37) + entry.getMessage());

  }

  
}
