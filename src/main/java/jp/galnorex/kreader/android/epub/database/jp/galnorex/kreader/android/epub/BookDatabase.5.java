package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.talbeza.android.nfbookreader.epub.BookEPUB;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfItem;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookFileDownloader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookDetailKeys;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

public class BookDatabase implements DecodeException {
	public static final String COLUMN_ID = "";

	public static final String COLUMN_PATH = "";

	public static final String COLUMN_STATE = "";

	public static final String COLUMN_TITLE = "";

	public static final String COLUMN_VALUE = "";

	private Context context;

	public SQLiteDatabase database;

	public ReadingStateStore databaseHelper;

	@Override
	public HashMap<String, String> getBookValues(BookFileInfo book, Context context) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", -19),
				new String[] { book.getKeyPrefix() + book.getKey() });
		cursor.moveToFirst();
		try {
			if (cursor.getCount() == 0) {
				return null;
			}
			String filePath = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 6)));
			String extraFilePath = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 99)));
			HashMap<String, String> map = new HashMap<String, String>();
			String directory = book.getBaseDirectory(context);
			if (StringUtils.isEmpty(directory)) {
				return null;
			}
			if (!StringUtils.isEmpty(filePath)) {
				map.put(BookDetailKeys.FILE_PATH, directory + "" + BookFileDownloader.cacheFileName + "" + filePath);
			}
			if (!StringUtils.isEmpty(extraFilePath)) {
				map.put(BookDetailKeys.EXTRA_FILE_PATH, directory + "" + BookFileDownloader.cacheFileName + "" + extraFilePath);
			}
			return map;
		} finally {
			cursor.close();
		}
	}

	@Override
	public BookFileInfo getBook(String key) {
		try {
			return findRecord(key);
		} catch (StoreSyncError e) {
			return null;
		}
	}

	@Override
	public void saveBookState(Context context, BookFileInfo book, Long state) {
		if (book == null) {
			return;
		}
		databaseHelper.resetFlags(getIdOf(book.getKey()), book.getGroupId());
		databaseHelper.saveEntryById(book, state);
		refreshBookshelf(context, book.getGroupId());
		refreshBookshelf(context, state);
	}

	@Override
	public boolean updateReadingState(BookFileInfo book, String time, long pageTurnCount, int readedCharCount, boolean isFinished, long defaultTime) {
		if (pageTurnCount < 0L) {
			pageTurnCount = System.currentTimeMillis();
		}
		if (defaultTime < 0L) {
			defaultTime = pageTurnCount;
		}
		try {
			database.beginTransaction();
			SQLiteStatement c = database.compileStatement(SubstringDecryptor.substring(5, ""));
			c.bindString(1, time == null ? "" : time);
			c.bindString(2, time == null ? "" : String.valueOf(pageTurnCount));
			c.bindString(3, book.getKey());
			c.execute();
			c = database.compileStatement(SubstringDecryptor.substring(3591, ""));
			c.bindString(1, book.getKey());
			c.bindString(2, String.valueOf(readedCharCount));
			c.bindString(3, isFinished ? "" : "");
			c.bindString(4, String.valueOf(defaultTime));
			c.execute();
			database.setTransactionSuccessful();
			return true;
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public boolean setPageViewType(String bookId, BookEPUB.OMFPageViewType type) {
		if (type == null) {
			return false;
		}
		try {
			if (StringUtils.isEmpty(type.toString()))
				return false;
			ContentValues cv = new ContentValues();
			cv.put(SubstringDecryptor.substring(585, ""), type.toString());
			return updateRows(StringDecryptor.regionMatches("", -70), cv, StringDecryptor.regionMatches("", 17), new String[] { bookId });
		} catch (StoreSyncError e) {
			return false;
		}
	}

	@Override
	public BookFileInfo[] getAllBooks() {
		String sql = this.context != null && AppPreferences.isEnabled(this.context) ? SubstringDecryptor.substring(5, "")
				: SubstringDecryptor.substring(108, "");
		List<BookFileInfo> result = new ArrayList<BookFileInfo>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BookshelfItem item = new BookshelfItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 1947))));
				fillRecord(item, cursor);
				result.add(item);
			}
		} finally {
			if ( cursor != null) {
				cursor.close();
			}
		}
		return result.toArray(new BookFileInfo[0]);
	}

	@Override
	public void deleteBook(BookFileInfo book) {
		try {
			String sql = SubstringDecryptor.substring(3, "");
			database.execSQL(sql, new String[] { book.getKey() });
			new RecordDao2(database).deleteById(book.getKey());
		} catch (StoreSyncError e) {
		}
	}

	@Override
	public void deleteByPath(String filename) {
		try {
			database.delete(SubstringDecryptor.substring(1767, ""), StringDecryptor.regionMatches("", 26),
					new String[]{filename});
		} catch (StoreSyncError e) {
		}
	}

	@Override
	public void deleteAll() {
		try {
			this.database.beginTransaction();
			this.database.delete(SubstringDecryptor.substring(1221, ""), null, null);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public boolean hasFlag(String id) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 1813), new String[] { id });
		cursor.moveToFirst();
		try {
			return cursor.getString(0).equals(SubstringDecryptor.substring(-72, ""));
		} finally {
			cursor.close();
		}
	}

	@Override
	public void resetByKey(String key) {
		try {
			String sql = SubstringDecryptor.substring(110, "");
			database.execSQL(sql, new Object[] { key });
		} catch (StoreSyncError e) {
		}
	}

	@Override
	public int getIdOf(String key) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 145),
				new String[] { key });
		cursor.moveToFirst();
		try {
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Cursor queryAll2() {
		try {
			return this.database.rawQuery(StringDecryptor.regionMatches("", 4), null);
		} catch (StoreSyncError e) {
			return null;
		}
	}

	@Override
	public int count() {
		if (this.context != null && AppPreferences.isEnabled(this.context)) {
			Cursor c = this.database.rawQuery(SubstringDecryptor.substring(5, ""), null);
			try {
				c.moveToFirst();
				return c.getInt(0);
			} finally {
				c.close();
			}
		}
		return 0;
	}
}
