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
				return SubstringDecryptor.lookup(19, "FDQWC]9xtsvs~rj\"PAQ&Xfhgn,0.0!1E[QGS7G{utwBw{`|b|ve\u0007\u0009\u000cib\u0014 \"-.$8==thvhky\u0015\u0009|.+=350k\u001b))$)=#$\"an~|q>6:2\"?pfir|v~n)!?#;6&{t)-(+$");
			return SubstringDecryptor.lookup(15, "Z@USGQ5txwrwznv>LEU\"\\jdkb(4*4,ZFJBT2Lvzy|Gp~;!=!?\u0001\u000f\u0006c\u001b))$)=#$\"msoo");
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getSelectSql() {
		try {
			return StringDecryptor.lookup("VCKMJ^+&-H]_\\2q{z}zykq;KU[ME!]akjmXam*6,2?/Q_V3<Jzx{xnrss>\"`~pc\u000b\u0017f4=+9?>e\u0011#?23'=:8{xhv{08084)j|vlflhxckqmq}p-.ssvq~", 5);
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getUpdateRatingSql() {
		try {
			if (enabled)
				return SubstringDecryptor.lookup(5, "PVCI]O+nbad}p`x4FSC8Fj~n~{qt!?#;4&P@LXN,Rl`\u007fzMzp5+7'+:ZRY>7\u001f-- %1/(&iwks~n\u0000\u0002q!&6&\"%p\u000664?<*6//ncuif+-'-?$eq|yqyse|vjxfi{ !~x#&+");
			return SubstringDecryptor.lookup(41, "\\ZOMYK/r~}xytd|8J_O<Bnz2\"'-0e{gwi\u001d\u0003\u0009\u001f\u000bo\u000f3=<?\n?3xdzd|\u001c\u0010\u001b`\u001e.,'$2.''jvlr");
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getSelectByIdSql() {
		return StringDecryptor.lookup("PAICD\\) +J_AB0s}|\u007fxwes9MSYO[?_hf#9%9", 3);
	}

	private final String getSelectDateSql() {
		try {
			if (enabled)
				return StringDecryptor.lookup("W@JBK]*!,K\\@]1p|{~{vjr:LTXLZ ^`lknYnl)7+3<.N^U2;Kyytymstr=#?\u007fsb\u000c\u0016e52*:>9d\u0012\" 30&:;;zwiuz7939+(i}qmemgy`jvlr|o,-rtwr\u007f", 4);
			return SubstringDecryptor.lookup(1221, "\u0016\u0003\u000b\r\n\u001ekfm\u0008\u001d\u001f\u001cr1;:=:9+1{\u000b\u0015\u001b\r\u0005a\u001d!+*-\u0018!-jvlrn\u000e\u001e\u0015r\u000c8:56,055|`~`");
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
		return SubstringDecryptor.lookup(2109, "N[S\u0005\u0002\u0016cne\u0000\u0015\u0007\u0004j)#\"%\"1#9s\u0003\u001d\u0013\u0005\u001dy\u00059325\u0000)%b~dzf\u0008\u001a\r\u000f\u0019l\u000f\u0017o\u000f$\"75!33\u00078.{\u0018\u0018\r\u001c");
	}

	private final String getExistsSql() {
		try {
			if (enabled)
				return StringDecryptor.lookup("\u0017\u0000\n\u0002\u000b\u001dj\u0008\u0003\u0018\u0000\u001bx{{s\u0012\u0007\u0019\u001ax;5470?-+a\u0015\u000b\u0001\u0017\u0003g\u0017+%$'\u0012'+plrleu\u0017\u0019\u001cyr\u000402=>thmm$8&8:)EY,~{mce`;Kyytymstr1>.,!nfjbro 68\",&.>91/3+'6kd9=8;4", 68);
			return SubstringDecryptor.lookup(-91, "VCKMJ^+OB[AD98:4SDXU9xtsvs~2*b\u0014\u000c\u0000\u0014\u0002h\u0016($#&\u0011&4qosku\u0017\u0019\u001cy\u000573>?+).,cyey");
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getSelectListSql() {
		return SubstringDecryptor.lookup(115, "\u0000\u0011\u0019\u0013\u0014\u000cyp{\u001a\u000f\u0011\u0012 cmlohguc)]CI_K/Os}|\u007fJ\u007fs8$:$<RL[ES\"A]%YwinoTecjjh=2L}q");
	}

	private final long insertRow(String primaryKey,
			String key, String key2,
			int i, Double d, long l) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(SubstringDecryptor.lookup(120, "\u0007;547\u00027;"), primaryKey);
		contentvalues.put(SubstringDecryptor.lookup(665, "Ftzqx"), key);
		contentvalues.put(StringDecryptor.lookup("\u001b))$)=#$\"", -28), key2);
		contentvalues.put(StringDecryptor.lookup("YwinoTecjjh", 134), Integer.valueOf(i));
		// null or -1 stands for "no percentage" and is stored as null
		Double double1 = d != null && -1D != d ? d : null;
		contentvalues.put(StringDecryptor.lookup("Xxlxhicz", 135), double1);
		contentvalues.put(SubstringDecryptor.lookup(273, "Ngcptbr|F{o"), Long.valueOf(l));
		return db.insert(StringDecryptor.lookup(".\"!$=0 8", 108), null, contentvalues);
	}

	private static String normalizeKey(String key) {
		try {
			if (StringUtils.isBlank(key))
				return key;
			if (key.contains("#"))
				return key.substring(0, key.indexOf("#"));
			return key;
		} catch (SQLDataAccessException e) {
			return null;
		}
	}

	private final String getCountByBookSql() {
		return SubstringDecryptor.lookup(-38, "\u0009\u001e\u0010\u0018\u001d\u000b`\u0002\r\u0016\n\u0011nmai\u000c\u0019\u0003\u0000n-?>9>5'=w\u000f\u0011\u001f\u0009\u0019}\u0001=oni\\ma&:(6");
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
			db.delete(StringDecryptor.lookup("dhgbgj~f", 6),
					StringDecryptor.lookup("YegfaTei.20.", 6),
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
			db.delete(StringDecryptor.lookup("#-,/('5#", 833),
					DatabaseHelper.buildPlaceholders(
							StringDecryptor.lookup("L}q", 1075),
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
						&& DatabaseHelper.getDouble(cursor, StringDecryptor.lookup("T|h|lu\u007ff", 171)) != null) {
					Double dp = DatabaseHelper.getDouble(
							cursor, StringDecryptor.lookup("Jfrjz\u007fuh", 2709));
					bookmark.setPercent(dp.doubleValue());
				}
			} finally {
				cursor.close();
			}
		}

		db.beginTransaction();
		try {
			removeEntry(primaryKey);

			for (Iterator<ReadingProgress> iterator1 = list.iterator(); iterator1.hasNext();) {
				ReadingProgress bookmark2 = iterator1.next();
				insertRow(primaryKey, bookmark2.getTitle(),
						bookmark2.getBookId(),
						bookmark2.getPageIndex().intValue(),
						bookmark2.getPercent(),
						bookmark2.getUpdatedDate().getTime());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean hasPair(String key, String key2) {
		try {
			if (enabled) {
				int i = db.delete(
						SubstringDecryptor.lookup(81, "3=<?87%3"),
						SubstringDecryptor.lookup(3, "\\fjilW`n+1-1>0P\\W4=I{wz{ourp?=!=1$JT'{|hxx\u007f&P|~qr`|yy49+7<q{q'5*k{wogci{blpnpbq./trupq"),
						new String[] { key, normalizeKey(key2) });
				return i != 0;
			}
			int j = db.delete(
					StringDecryptor.lookup("?10+,#1/", 93),
					SubstringDecryptor.lookup(4, "[gihcVco,0.00P\\W4Jzx{xnrss>\" >"),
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
			s = s + " " + ReadingProgress.roundToInt(d) + "%";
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
							bookmark.getPercent(),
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
								&& DatabaseHelper.getDouble(cursor, SubstringDecryptor.lookup(837, "\u001a6\":*/%8")) != null) {
							Double d = DatabaseHelper.getDouble(cursor,
									StringDecryptor.lookup("Zvbzjoex", 5));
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
						bookmark.getPercent(),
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
