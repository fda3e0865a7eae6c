package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ReadingProgress;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.cdjapan.ebook.android.R;

public class BookmarkStore implements PortalStore {

	public interface Columns extends BaseColumns {
		String COLUMN_BOOK_ID = "";
		String COLUMN_KEY_NAME = "";
		String COLUMN_NAME = "";
		String COLUMN_PAGE = "";
		String COLUMN_UPDATED = "";
		String COLUMN_RATING = "";
		String COLUMN_CREATED = "";
	}

	public static final String TABLE_NAME = "";

	public static final String COLUMN_KEY = "";

	// when set, book ids are normalized and the alternative statements are used
	private boolean enabled;

	public SQLiteDatabase db;

	public BookmarkStore(SQLiteDatabase db) {
		this.db = db;
	}

	public BookmarkStore(SQLiteDatabase writableDatabase, boolean enabled) {
		db = writableDatabase;
		this.enabled = enabled;
	}

	private final String getUpdateSql() {
		try {
			if (enabled)
				return SubstringDecryptor.lookup(19, "");
			return SubstringDecryptor.lookup(15, "");
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getSelectSql() {
		try {
			return StringDecryptor.lookup("", 5);
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getUpdateRatingSql() {
		try {
			if (enabled)
				return SubstringDecryptor.lookup(5, "");
			return SubstringDecryptor.lookup(41, "");
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getSelectByIdSql() {
		return StringDecryptor.lookup("", 3);
	}

	private final String getSelectDateSql() {
		try {
			if (enabled)
				return StringDecryptor.lookup("", 4);
			return SubstringDecryptor.lookup(1221, "");
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final Cursor queryByKey(String key, String s1) {
		if (enabled)
			s1 = normalizeKey(s1);
		return db.rawQuery(getSelectSql(), new String[] { key, s1 });
	}

	private final String getSelectByBookSql() {
		return SubstringDecryptor.lookup(2109, "");
	}

	private final String getExistsSql() {
		try {
			if (enabled)
				return StringDecryptor.lookup("", 68);
			return SubstringDecryptor.lookup(-91, "");
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getSelectListSql() {
		return SubstringDecryptor.lookup(115, "");
	}

	private final long insertRow(String primaryKey,
			String key, String key2,
			int i, double d, long l) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(SubstringDecryptor.lookup(120, ""), primaryKey);
		contentvalues.put(SubstringDecryptor.lookup(665, ""), key);
		contentvalues.put(StringDecryptor.lookup("", -28), key2);
		contentvalues.put(StringDecryptor.lookup("", 134), Integer.valueOf(i));
		// -1 stands for "no percentage" and is stored as null
		Double double1 = -1D != d ? Double.valueOf(d) : null;
		contentvalues.put(StringDecryptor.lookup("", 135), double1);
		contentvalues.put(SubstringDecryptor.lookup(273, ""), Long.valueOf(l));
		return db.insert(StringDecryptor.lookup("", 108), null, contentvalues);
	}

	private static String normalizeKey(String key) {
		try {
			if (StringUtils.isBlank(key))
				return key;
			if (key.contains(""))
				return key.substring(0, key.indexOf(""));
			return key;
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getCountByBookSql() {
		return SubstringDecryptor.lookup(-38, "");
	}

	@Override
	public boolean hasEntry(String termId) {
		int i = countItems(termId);
		if (100 < i)
			return true;
		return false;
	}

	@Override
	public void removeAll(String dataUriArr[]) {
		db.beginTransaction();
		try {
			for (String s : dataUriArr)
				removeEntry(s);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void removeEntry(String key) {
		try {
			db.delete(StringDecryptor.lookup("", 6),
					StringDecryptor.lookup("", 6),
					new String[] { key });
		} catch (SQLDataAccessException e) {
			// ignored
		}
	}

	@Override
	public void removeIds(List<Integer> list) {
		try {
			String s[] = new String[list.size()];
			for (int i = 0; i < s.length; i++)
				s[i] = list.get(i).toString();
			db.delete(StringDecryptor.lookup("", 833),
					DatabaseHelper.buildPlaceholders(
							StringDecryptor.lookup("", 1075),
							s.length),
					s);
		} catch (SQLDataAccessException e) {
			// ignored
		}
	}

	@Override
	public ReadingProgress getItem(Integer id) {
		Cursor cursor = db.rawQuery(getSelectByIdSql(),
				new String[] { id.toString() });
		try {
			if (cursor.getCount() == 0)
				return null;
			cursor.moveToFirst();
			return new ReadingProgress(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void saveItems(String primaryKey, List<ReadingProgress> list) {
		for (Iterator<ReadingProgress> iterator = list.iterator(); iterator.hasNext(); ) {
			ReadingProgress bookmark = iterator.next();
			Double double1 = bookmark.getPercent();
			if (double1 != null && !bookmark.getPercent().isNaN())
				continue;
			// no usable percentage: take over the stored one
			Cursor cursor = queryByKey(primaryKey,
					bookmark.getBookId());
			try {
				cursor.moveToFirst();
				int i = cursor.getCount();
				if (i > 0
						&& DatabaseHelper.getDouble(cursor, StringDecryptor.lookup("", 171)) != null) {
					Double dp = DatabaseHelper.getDouble(
							cursor, StringDecryptor.lookup("", 2709));
					bookmark.setPercent(dp.doubleValue());
				}
			} finally {
				cursor.close();
			}
		}

		removeEntry(primaryKey);

		for (Iterator<ReadingProgress> iterator1 = list.iterator(); iterator1.hasNext();) {
			ReadingProgress bookmark2 = iterator1.next();
			insertRow(primaryKey, bookmark2.getTitle(),
					bookmark2.getBookId(),
					bookmark2.getPageIndex().intValue(),
					bookmark2.getPercent().doubleValue(),
					bookmark2.getUpdatedDate().getTime());
		}
	}

	@Override
	public boolean hasPair(String key, String key2) {
		try {
			if (enabled) {
				int i = db.delete(
						SubstringDecryptor.lookup(81, ""),
						SubstringDecryptor.lookup(3, ""),
						new String[] { key, normalizeKey(key2) });
				return i != 0;
			}
			int j = db.delete(
					StringDecryptor.lookup("", 93),
					SubstringDecryptor.lookup(4, ""),
					new String[] { key, key2 });
			return j != 0;
		} catch (SQLDataAccessException e) {
			return false;
		}
	}

	@Override
	public List<ReadingProgress> listItems(String s) {
		List<ReadingProgress> arraylist = new ArrayList<>();

		Cursor cursor = db.rawQuery(getSelectListSql(), new String[] { s });

		try {
			while (cursor.moveToNext())
				arraylist.add(new ReadingProgress(cursor));
		} finally {
			cursor.close();
		}
		return arraylist;
	}

	@Override
	public boolean exportImage(String key, String key2, int page_index,
			int page_count, Context context) {
		int i = countItems(key) + 1;
		String s = context.getString(R.string.BOOKMARK_DEFAULT_NAME, new Object[] { Integer.valueOf(i) });
		double d = -1D;
		if (page_count > 0) {
			d = ReadingProgress.percentOf(page_index, page_count);
			s = s + " " + ReadingProgress.roundToInt(d) + "";
		}

		return -1L != insertRow(key, s, key2, page_index, d,
				System.currentTimeMillis());
	}

	@Override
	public List<ReadingProgress> listPairs(String primaryKey, String title) {
		List<ReadingProgress> list = listItems(primaryKey);

		if (list.size() < 1)
			list.add(ReadingProgress.fromTitle(title));

		return list;
	}

	@Override
	public boolean isFlagged(String key) {
		boolean flag = false;
		try {
			if (100 <= countItems(key))
				flag = true;
		} catch (SQLDataAccessException e) {
			// ignored
		}

		return flag;
	}

	@Override
	public void saveProgress(String key, String key2, double d) {
		if (enabled)
			key2 = normalizeKey(key2);
		db.execSQL(getUpdateRatingSql(), new String[] {
				String.valueOf(d), key, key2 });
	}

	@Override
	public List<ReadingProgress> listByKey(String primaryKey) {
		List<ReadingProgress> arraylist = new ArrayList<>();

		Cursor cursor = db.rawQuery(
				getSelectByBookSql(),
				new String[] { primaryKey });

		try {
			while (cursor.moveToNext())
				arraylist.add(new ReadingProgress(cursor));
		} finally {
			cursor.close();
		}
		return arraylist;
	}

	@Override
	public boolean updateDate(String key, String key2, Date date) {
		String s = key2;

		if (enabled)
			s = normalizeKey(key2);

		Cursor cursor = db.rawQuery(
				getSelectDateSql(),
				new String[] { key, s });

		try {
			if (cursor.getCount() == 0)
				return false;
			cursor.moveToFirst();
			ReadingProgress bookmark = new ReadingProgress(
					cursor);
			return bookmark.getUpdatedDate().before(date);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void replaceItems(String primaryKey, List<ReadingProgress> list) {
		db.beginTransaction();
		try {
			for (Iterator<ReadingProgress> iterator = list.iterator(); iterator.hasNext();) {
				ReadingProgress bookmark = iterator.next();
				if (!matches(primaryKey, bookmark.getBookId())) {
					insertRow(primaryKey, bookmark.getTitle(),
							bookmark.getBookId(),
							bookmark.getPageIndex().intValue(),
							bookmark.getPercent().doubleValue(),
							bookmark.getUpdatedDate().getTime());
					continue;
				}
				// an existing entry is only replaced when it is older
				if (!updateDate(primaryKey, bookmark.getBookId(),
						bookmark.getUpdatedDate()))
					continue;

				Double double1 = bookmark.getPercent();
				if (double1 == null || bookmark.getPercent().isNaN()) {
					Cursor cursor = queryByKey(primaryKey, bookmark.getBookId());
					try {
						cursor.moveToFirst();
						if (cursor.getCount() > 0
								&& DatabaseHelper.getDouble(cursor, SubstringDecryptor.lookup(837, "")) != null) {
							Double d = DatabaseHelper.getDouble(cursor,
									StringDecryptor.lookup("", 5));
							bookmark.setPercent(d.doubleValue());
						}
					} finally {
						cursor.close();
					}
				}
				hasPair(primaryKey, bookmark.getBookId());
				insertRow(primaryKey, bookmark.getTitle(),
						bookmark.getBookId(),
						bookmark.getPageIndex().intValue(),
						bookmark.getPercent().doubleValue(),
						bookmark.getUpdatedDate().getTime());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void saveText(String key, String key2, String key3) {
		if (enabled)
			key2 = normalizeKey(key2);
		db.execSQL(getUpdateSql(), new String[] {
				key3, key, key2 });
	}

	@Override
	public boolean matches(String key, String key2) {
		boolean flag = false;

		if (enabled)
			key2 = normalizeKey(key2);

		Cursor cursor = db.rawQuery(getExistsSql(),
				new String[] { key, key2 });

		try {
			cursor.moveToFirst();
			if (cursor.getInt(0) > 0)
				flag = true;
		} finally {
			cursor.close();
		}
		return flag;
	}

	@Override
	public int countItems(String key) {
		Cursor cursor = db.rawQuery(getCountByBookSql(),
				new String[] { key });
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}


	public void updatePosition(String key, int position) {
		ContentValues values = new ContentValues();
		values.put(Columns.COLUMN_PAGE, Integer.valueOf(position));
		db.update(TABLE_NAME, values, COLUMN_KEY + " = ?", new String[] { key });
	}
}
