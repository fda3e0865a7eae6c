package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

/*
 * レコードの追加・更新・削除 / SQLite
 */
public class RecordDao {

	/** エンプティ */
	public final static String EMPTY = "";
	/** カラム名 */
	public interface Columns extends BaseColumns {
		// テーブル名
		public static final String TABLE_NAME = "";
		// カラム名
		public static final String COLUMN_KEY = "";
		// カラム名
		public static final String COLUMN_VALUE = "";
	}

	private final SQLiteDatabase database;

	public RecordDao(SQLiteDatabase db) {
		super();
		this.database = db;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/** カーソルの位置にある値でレコードをセットする */
	private final void readRecord(DownloadStatus record, final Cursor cursor) {
		try {
			// key
			record.setMessage(cursor.getString(cursor
					.getColumnIndex(SubstringDecryptor.substring(301, "Rt`\u007fzwvdpdHmls\u007f"))));
			// value
			record.setFlags(cursor.getInt(cursor.getColumnIndex(StringDecryptor
					.regionMatches("\u001e8,+.#\"8,8\u0014?9!=167", 609))));
			record.setState(cursor.getInt(cursor.getColumnIndex(StringDecryptor
					.regionMatches("Pj~}xqpfrjFio}i{", 47))));
		} catch (StoreStateError e) {
		}
	}

	/** レコード削除 */
	public void deleteByKey(String key) {
		if (AppLog.DEBUG) {
			AppLog.logDebug(StringDecryptor.regionMatches("", 231)
					+ key);
		}

		database.delete(StringDecryptor.regionMatches("OYX", 149), SubstringDecryptor.substring(561, "Nh|{~srh|hDihw{`|b|"),
				new String[] { key });
	}

	/** レコード削除 */
	public void deleteById(int id) {
		if (AppLog.DEBUG) {
			AppLog.logDebug(StringDecryptor.regionMatches("", 95)
					+ id);
		}

		database.delete(StringDecryptor.regionMatches("K]\\", 273), SubstringDecryptor.substring(99, "\u001c>*),-,:.>\u0012=;?#341ukwg"),
				new String[] { String.valueOf(id) });
	}

	/** キーを渡しレコードを取得する */
	public DownloadStatus findByKey(String key) {
		DownloadStatus record = null;

		String SQL_SELECT =

		// sql
		SubstringDecryptor.substring(15, "\\U]WP@5<7^KUV<GQP VJFV@&Xrfe`ih~jbNgf}q6*8&");

		Cursor cursor = database.rawQuery(SQL_SELECT, new String[] { key });
		try {

			if (cursor.moveToFirst()) {
				record = new DownloadStatus();
				readRecord(record, cursor);
			}
			return record;

		} finally {
			// カーソルを閉じる
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** レコードの更新 */
	public void save(DownloadStatus record) {

		// いったん削除
		deleteByKey(record.getMessage());

		ContentValues values = new ContentValues();
		values.put(StringDecryptor.regionMatches("\r);:=2=)?)\u0003(+6d", -14), record.getMessage()
		);
		values.put(SubstringDecryptor.substring(3, "\\~jilmlzn~R}{\u007fcstq"), record.getFlags());
		values.put(StringDecryptor.regionMatches("\u000c.:9<=<*>.\u0002-+aug", 2419), record.getState());

		database.insert(SubstringDecryptor.substring(-35, "\u0007\u0011\u0010"), null, values
		);

		if (AppLog.DEBUG) {
			AppLog.logDebug(SubstringDecryptor.substring(181, "")
					+ record.getMessage());
		}
	}

	/** 全レコード削除 */
	public void deleteAll() {
		try {
			database.delete(StringDecryptor.regionMatches("U_^", 47), null, null);
		} catch (StoreStateError e) {
		}
	}


	public void resetStorage(int storage) {
		deleteById(storage);
	}
}
