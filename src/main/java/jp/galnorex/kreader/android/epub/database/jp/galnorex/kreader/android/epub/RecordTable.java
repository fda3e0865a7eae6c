package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

public class RecordTable {

	public interface Columns extends BaseColumns {
		String BOOK_ID		= "";
		String TITLE		= "";
		String AUTHOR       = "";
		String COVER_PATH       = "";
		String FILE_PATH      	= "";
		String PUBLISHER       = "";
		String FORMAT       = "";
		String LANGUAGE       = "";
		String UPDATED_AT    = "";
	}

	public static final String EMPTY = "";

	private SQLiteDatabase db;
	
	public static class Record {
		public String bookId;
		public String title;
		public String author;
		public String coverPath;
		public String filePath;
		public String publisher;
		public String format;
		public String language;
		public String updatedAt;

		public Map<String, String> toMap() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put(StringDecryptor.decrypt("8436\u0017;", -6), bookId);
				map.put(SubstringDecryptor.decrypt(3, "wmqjb"), title);
				map.put(SubstringDecryptor.decrypt(1015, "6--24."), author);
				map.put(StringDecryptor.decrypt("zumyoN~ti", 665), coverPath);
				map.put(StringDecryptor.decrypt("meak_qez", 43), filePath);
				map.put(StringDecryptor.decrypt("?%3>:'=3%", 111), publisher);
				map.put(SubstringDecryptor.decrypt(211, "5;';6,"), format);
				map.put(StringDecryptor.decrypt("hdh`}hmn", 4), language);
				map.put(SubstringDecryptor.decrypt(3, "vtagsmmK\u007f"), updatedAt);
				return map;
			} catch (BookmarkWriteException e) {
				return null;
			}
		}
		
		@Override
		public String toString() {
			try {
				return StringDecryptor.decrypt("", 3) + bookId + SubstringDecryptor.decrypt(3, "") + title + SubstringDecryptor.decrypt(3009, "") + author + SubstringDecryptor.decrypt(-32, "") + coverPath
						+ SubstringDecryptor.decrypt(153, "") + filePath + StringDecryptor.decrypt("", 4) + publisher + SubstringDecryptor.decrypt(899, "") + format + StringDecryptor.decrypt("", 50) + language
						+ StringDecryptor.decrypt("", 3) + updatedAt;
			} catch (BookmarkWriteException e) {
				return null;
			}

		}
	}

	public void insert(Record item) {
		try {
			ContentValues values = new ContentValues();
			values.put(SubstringDecryptor.decrypt(5, "ZdhgbUbh"), item.bookId);
			values.put(SubstringDecryptor.decrypt(27, "Dhtjse"), item.title);
			values.put(StringDecryptor.decrypt("\u0004=(*7/3", 2907), item.author);
			values.put(SubstringDecryptor.decrypt(121, "\u000694*8,\u0000p`vk"), item.coverPath);
			values.put(SubstringDecryptor.decrypt(44, "SkgcuNbr`}"), item.filePath);
			values.put(SubstringDecryptor.decrypt(4, "[used`yci\u007f"), item.publisher);
			values.put(StringDecryptor.decrypt("\u001c\"*4*)=", 323), item.format);
			values.put(SubstringDecryptor.decrypt(793, "Fvzrzk~gd"), item.language);
			values.put(StringDecryptor.decrypt("Zswlh~nhRo{", 5), item.updatedAt);
			insertOrThrow(StringDecryptor.decrypt("4 (8.\u0013?+,?#6", 1767), values);
		} catch (BookmarkWriteException e) {
			// ignored
		}
	}
	
	public RecordTable(SQLiteDatabase db) {
		this.db = db;
	}

	private final long insertOrThrow(String table, ContentValues values) {
		db.beginTransaction();
		try {
			long id = db.insert(table, null, values);
			if (id > 0) {
				db.setTransactionSuccessful();
				return id;
			}
		} finally {
			db.endTransaction();
		}
		throw new SQLException(StringDecryptor.decrypt("", 703) + table + SubstringDecryptor.decrypt(24, ""));
	}

	private final void readRow(Record record, Cursor cursor) {
		try {
			record.bookId = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("Lvzy|Gp~", 19)));
			record.title = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(3, "\\plrkm")));
			record.author = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("Lu`b\u007fwk", 819)));
			record.coverPath = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(2021, "\u001a%(>,8\u0014<,:'")));
			record.filePath = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("\u0000fhnf[ugs`", -1)));
			record.publisher = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(465, "\u000e\"&69?$0<(")));
			record.format = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.decrypt(20, "Ksyeuxn")));
			record.language = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("\u000e>2:2#6?<", 209)));
			record.updatedAt = cursor.getString(cursor.getColumnIndex(StringDecryptor.decrypt("\u00149=*.$46\u000c5!", 715)));
		} catch (BookmarkWriteException e) {
			// ignored
		}
	}
	
	public void clear() {
		try {
			db.beginTransaction();
			db.delete(StringDecryptor.decrypt("%?9+?\u0004.8=02%", 86), null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public Record[] findAll() {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(SubstringDecryptor.decrypt(6, "uoi{oT~hm`bu"));
		Cursor cursor = builder.query(db, null, null, null, null, null, SubstringDecryptor.decrypt(25, "Fs\u007f"));
		Record[] result = new Record[cursor.getCount()];
		try {
			while (cursor.moveToNext()) {
				Record record = new Record();
				readRow(record, cursor);
				result[cursor.getPosition()] = record;
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
