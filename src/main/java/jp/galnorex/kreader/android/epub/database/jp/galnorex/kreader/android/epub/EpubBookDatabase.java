package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.format.Time;

import com.talbeza.android.nfbookreader.epub.BookEPUB;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.StringTable;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

public class EpubBookDatabase implements BookRepository {

	public static final String EMPTY = "";

	private final String cachedKey;
	private SQLiteDatabase database;

	public interface BookColumns extends BaseColumns {
		String KEY_FIELD_G = EMPTY;
		String KEY_FIELD_V = EMPTY;
		String KEY_FIELD_J = EMPTY;
		String KEY_FIELD_L = EMPTY;
		String KEY_FIELD_Z = EMPTY;
		String KEY_FIELD_F = EMPTY;
		String KEY_FIELD_R = EMPTY;
		String KEY_FIELD_K = EMPTY;
		String KEY_FIELD_3 = EMPTY;
		String KEY_FIELD_P = EMPTY;
		String KEY_FIELD_M = EMPTY;
		String KEY_FIELD_H = EMPTY;
		String KEY_FIELD_O = EMPTY;
	}

	public EpubBookDatabase(SQLiteDatabase database) {
		cachedKey = StringDecryptor.regionMatches("", 93);
		this.database = database;
	}

	private static final String selectByIdQuery() {
		return StringDecryptor.regionMatches("VCKMJ^+&-H]_\\2}{{reuFxtsvm?WIGQA%Yr}`n+1-1", 5);
	}

	private static final String touchSql() {
		return StringDecryptor.regionMatches("\u001c\u001a\u000f\r\u0019\u000bo>><7&8\u00095761(|\u000e\u001b\u000b ^msakccWh~+1-1/GYWAQ5Ibmp~;!=!", 105);
	}

	private static final String countQuery() {
		return StringDecryptor.regionMatches("\u0008\u0019\u0011\u001b\u001c\u0014a\u0001\u000c\u0011\u000b\u0012ob`j\r\u001e\u0002\u0003o>><7&8\u00095761(|\n\u0016\u001aRD\"\\qpoc(4*4", 91);
	}

	private static final String pathQuery() {
		return StringDecryptor.regionMatches("XIAKLD1Mk{gIgpk{hy=XM\u000f\u000cb-++\"5%\u0016($#&=o\u0007\u0019\u0017\u0001\u0011u\u0009\"-0>{a}a", 171);
	}

	private final void fillBook(BookInfo bookInfo) {
		Cursor cursor = database.rawQuery(selectByIdQuery(), new String[]{bookInfo.getFileName()});
		try {
			if (cursor.getCount() == 0) {
				throw new IllegalArgumentException();
			}
			cursor.moveToFirst();
			readBookRow(bookInfo, cursor);
		} finally {
			cursor.close();
		}
	}

	private final void readBookRow(BookInfo bookInfo, Cursor cursorFirst) {
		try {
			String name = cursorFirst.getString(cursorFirst.getColumnIndex(SubstringDecryptor.substring(1023, "\u0000thvoa")));
			bookInfo.setTitle(name);
			String bookId = cursorFirst.getString(cursorFirst.getColumnIndex(StringDecryptor.regionMatches("UicbePyu", -86)));
			bookInfo.setBookId(bookId);
			boolean formatFlag = cursorFirst.getInt(cursorFirst.getColumnIndex(StringDecryptor.regionMatches("Hj|{\u007f", 567))) == 1;
			bookInfo.setDownloaded(formatFlag);
			boolean formatFlag2 = cursorFirst.getInt(cursorFirst.getColumnIndex(SubstringDecryptor.substring(465, "\u000e42\":$>,<"))) == 1;
			bookInfo.setPinned(formatFlag2);
			bookInfo.setProgress(DatabaseHelper.readColumn(cursorFirst, SubstringDecryptor.substring(5, "Ztbimcek]|`wcw`g")));
			String pageViewType = cursorFirst.getString(cursorFirst.getColumnIndex(StringDecryptor.regionMatches("\\kh`XxhmnS{gjgNfjdp", 3)));
			bookInfo.setPageViewType(pageViewType);
		} catch (StoreCursorError ignored) {

		}
	}

	private static final String listAllQuery() {
		return SubstringDecryptor.substring(4, "W@JBK]*!,K\\@]1||zqdzG{utwn>PREGQ$G_'W`n");
	}

	@Override
	public boolean saveEntry(String key, int valueFirst, boolean orderFlag, long timestamp) {
		return true;
	}

	@Override
	public HashMap<String, String> getBookMetadata(BookEntry bookEntry, Context context) {
		return null;
	}

	@Override
	public HashMap<String, String> getBookProperties(BookEntry bookEntry, Context context) {
		return null;
	}

	@Override
	public HashMap<String, File> getBookFiles(BookEntry bookEntry, Context context) {
		return null;
	}

	@Override
	public Cursor queryAll2() {
		throw new RuntimeException();
	}

	@Override
	public Cursor queryAll() {
		return null;
	}

	@Override
	public boolean addRecord(String key, int valueFirst, boolean orderFlag) {
		return true;
	}

	@Override
	public boolean updateBookStatus(BookEntry bookEntry, String id) {
		throw new RuntimeException();
	}

	@Override
	public void updateProgress(Context context, String id, Long lvSize) {
		throw new RuntimeException();
	}

	@Override
	public boolean setBookRead(BookEntry bookEntry, String id) {
		try {
			long millis = System.currentTimeMillis();
			return touchBook(bookEntry, id, millis);
		} catch (StoreCursorError ignored) {
			return false;
		}
	}

	public boolean updateBookFavorite(String bookId, boolean favorite) {
		ContentValues cv = new ContentValues();
		cv.put(SubstringDecryptor.substring(3111, "Xnh|d~dzj"), favorite ? 1 : 0);
		int rows = database.updateWithOnConflict(
				SubstringDecryptor.substring(4, "jjhczdUicbe|"),
				cv,
				StringDecryptor.regionMatches("\u000e'&=1vjxf", 113),
				new String[]{bookId},
				SQLiteDatabase.CONFLICT_ROLLBACK
		);
		return rows > 0;
	}

	public boolean updateBookRead(String bookId, boolean read) {
		ContentValues cv = new ContentValues();
		cv.put(SubstringDecryptor.substring(725, "\n$29="), read ? 1 : 0);
		int rows = database.updateWithOnConflict(
				StringDecryptor.regionMatches("{yy|kwD~rqt3", 693),
				cv,
				SubstringDecryptor.substring(2331, "Dihw{ <\"<"),
				new String[]{bookId},
				SQLiteDatabase.CONFLICT_ROLLBACK
		);
		return rows > 0;
	}

	@Override
	public boolean updatePageView(String bookId, BookEPUB.OMFPageViewType pageViewType) {
		try {
			AppLog.logWarning(SubstringDecryptor.substring(891, EMPTY) + bookId);
			AppLog.logWarning(SubstringDecryptor.substring(49, EMPTY) + pageViewType);
			if (pageViewType == null) {
				return false;
			}
			if (StringUtils.isEmpty(pageViewType.toString())) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put(SubstringDecryptor.substring(363, "\u0014# (\u0010 056\u000b#?2/\u0006.\",8"), pageViewType.toString());
			int updated = database.updateWithOnConflict(
					StringDecryptor.regionMatches("iggnyaRl`\u007fza", 39),
					values,
					StringDecryptor.regionMatches("^wvma&:(6", 161),
					new String[]{bookId},
					1
			);
			if (updated > 0) {
				return true;
			}
			return false;
		} catch (StoreCursorError ignored) {
			return false;
		}
	}

	public BookInfo loadBookById(String bookId) {
		try {
			BookInfo book = new BookInfo();
			book.setFileName(bookId);
			fillBook(book);
			return book;
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	@Override
	public int countRemaining(Long lvSize) {
		throw new RuntimeException();
	}

	@Override
	public int countById(long id) {
		throw new RuntimeException();
	}

	@Override
	public Cursor queryById(Long lvSize) {
		throw new RuntimeException();
	}

	@Override
	public void resetDates() {
		throw new RuntimeException();
	}

	@Override
	public void clearAll() {
		throw new RuntimeException();
	}

	@Override
	public void removeEntry(BookEntry bookEntry) {
		throw new RuntimeException();
	}

	@Override
	public boolean hasKey(String key, String value) {
		throw new RuntimeException();
	}

	@Override
	public boolean saveProgress(String key, String value, long timestamp, int valueFirst, boolean orderFlag, long timestampFirst) {
		throw new RuntimeException();
	}

	@Override
	public void swapKeys(String key, String value) {
		throw new RuntimeException();
	}

	@Override
	public boolean saveReadingRecord(BookEntry bookEntry, String key, long timestamp, int valueFirst, boolean orderFlag, long timestampFirst) {
		try {
			long millis = System.currentTimeMillis();
			return touchBook(bookEntry, key, millis);
		} catch (StoreCursorError ignored) {
			return false;
		}
	}

	@Override
	public BookEntry findBookByKey(String key) {
		throw new RuntimeException();
	}

	@Override
	public void resetAll() {
		throw new RuntimeException();
	}

	@Override
	public void attachAndSync(Context context, List<BookEntry2> list, boolean orderFlag) {
		throw new RuntimeException();
	}

	public List<BookInfo> listBooks() {
		List<BookInfo> books = new ArrayList<>();
		Cursor cursor = database.rawQuery(listAllQuery(), null);
		try {
			while (cursor.moveToNext()) {
				BookInfo book = new BookInfo();
				String idField = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(70, "\u00192= .")));
				book.setFileName(idField);
				readBookRow(book, cursor);
				books.add(book);
			}
			return books;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void updateRecords(Long lvSize, int status) {
		throw new RuntimeException();
	}

	@Override
	public void insertRecord2(BookEntry2 item) {
		throw new RuntimeException();
	}

	@Override
	public void updateProgress(Context context, BookEntry bookEntry, long timestamp, int valueFirst) {
		throw new RuntimeException();
	}

	@Override
	public boolean hasBook(String id) {
		throw new RuntimeException();
	}

	@Override
	public BookEntry findBook(String id) {
		throw new RuntimeException();
	}

	@Override
	public String[] getAllUuids() {
		throw new RuntimeException();
	}

	@Override
	public BookEntry[] getAllBooks() {
		throw new RuntimeException();
	}

	@Override
	public void deleteKeys(List<String> ids) {
		throw new RuntimeException();
	}

	@Override
	public long getIdByKey(String id) {
		throw new RuntimeException();
	}

	@Override
	public long findId(String id) {
		return 0;
	}

	public boolean insertBook(String key) {
		ContentValues values = new ContentValues();
		values.put(StringDecryptor.regionMatches("YegfaTei", 6), StringDecryptor.regionMatches("q{z}H", 51) + key);
		values.put(SubstringDecryptor.substring(132, "[psnl"), key);
		long inserted = database.insert(StringDecryptor.regionMatches("kiil{gTnbadc", 5), null, values);
		if (-1L != inserted) {
			return true;
		}
		return false;
	}


	@Override
	public void deleteBookEntry(BookEntry bookEntry) {
		throw new RuntimeException();
	}

	@Override
	public int countRows(String id) {
		throw new RuntimeException();
	}

	@Override
	public String[] getIds(Long lvSize) {
		throw new RuntimeException();
	}

	@Override
	public void deleteByPath(String value) {
		throw new RuntimeException();
	}

	@Override
	public boolean isFlagOff(String key) {
		throw new RuntimeException();
	}

	@Override
	public void empty(BookEntry bookEntry, Context context) {

	}

	@Override
	public void deleteBook(Context context, BookEntry bookEntry) {
		throw new RuntimeException();
	}

	@Override
	public Set<Long> getIdSet() {
		throw new RuntimeException();
	}

	@Override
	public void saveBook2(BookEntry bookEntry) {
		throw new RuntimeException();
	}

	@Override
	public boolean isRemoved(String key) {
		throw new RuntimeException();
	}

	@Override
	public BookEntry[] getBooksByIds(Long lvSize) {
		throw new RuntimeException();
	}

	@Override
	public String[] getNamesById(Long lvSize) {
		throw new RuntimeException();
	}

	@Override
	public boolean storeProgress(String key, String value, long timestamp) {
		throw new RuntimeException();
	}

	@Override
	public void saveBooks(List<BookEntry2> list, boolean orderFlag) {
		throw new RuntimeException();
	}

	@Override
	public void deleteBook(String id, Context context) {
		throw new RuntimeException();
	}

	@Override
	public void removeBook(BookEntry bookEntry) {
		throw new RuntimeException();
	}

	@Override
	public void touchByKey(String key) {
		try {
			long value = System.currentTimeMillis();
			database.execSQL(touchSql(), new String[]{String.valueOf(value), key});
		} catch (StoreCursorError ignored) {

		}
	}

	@Override
	public void removeBookFromShelf(Context context, BookEntry bookEntry, Long lvSize) {
		throw new RuntimeException();
	}

	@Override
	public void deleteBook2(Long lvSize) {
		throw new RuntimeException();
	}

	@Override
	public String getFirstValue(String id) {
		Cursor cursor = database.rawQuery(pathQuery(), new String[]{id});
		cursor.moveToFirst();
		try {
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void getAllUuidsEmpty(String[] uuids, Context context) {

	}

	@Override
	public String joinFields(List<StringTable> list) {
		throw new RuntimeException();
	}

	@Override
	public String getValueByKey(String id) {
		return null;
	}

	@Override
	public void saveTimestamp(Context context, Time time) {
		throw new RuntimeException();
	}

	@Override
	public void setFlag(String key, boolean orderFlag) {
		throw new RuntimeException();
	}

	@Override
	public void executeUpdate(String key) {
		throw new RuntimeException();
	}

	@Override
	public int countEntries() {
		throw new RuntimeException();
	}

	@Override
	public void eraseBook(BookEntry bookEntry) {
		throw new RuntimeException();
	}

	@Override
	public boolean swapKeys(String key1, String key2, String value) {
		return false;
	}

	@Override
	public void deleteEntry(String key) {
		throw new RuntimeException();
	}

	@Override
	public boolean matchesValue(String key) {
		throw new RuntimeException();
	}

	@Override
	public boolean swapOrder(Context context, String key1, String key2) {
		throw new RuntimeException();
	}

	@Override
	public boolean reorder(Context context, String key1, String key2) {
		throw new RuntimeException();
	}

	@Override
	public int count() {
		throw new RuntimeException();
	}

	@Override
	public void addBook(BookEntry bookEntry, Context context) {
		throw new RuntimeException();
	}

	@Override
	public boolean checkKey(String key) {
		throw new RuntimeException();
	}

	@Override
	public SQLiteDatabase getDatabase() {
		throw new RuntimeException();
	}

	@Override
	public boolean touchBook(BookEntry bookEntry, String id, long timestamp) {
		try {
			ContentValues values = new ContentValues();
			values.put(StringDecryptor.regionMatches("\u00162$>\u0012>'\"0!6", 2025), id);
			values.put(SubstringDecryptor.substring(275, "LlzdHhqhzoxAjpecwaaYf|"), String.valueOf(timestamp));
			int updated = database.updateWithOnConflict(
					StringDecryptor.regionMatches("  >5 >\u000b7983*", -18),
					values,
					SubstringDecryptor.substring(559, "Ped{w4(6("),
					new String[]{bookEntry.getName()},
					1
			);
			if (updated > 0) {
				return true;
			}
			return false;
		} catch (StoreCursorError ignored) {
			return false;
		}
	}

	@Override
	public void removeRecord(DownloadStatus status) {
		throw new RuntimeException();
	}

	@Override
	public BookEntry[] getAllBooks2() {
		throw new RuntimeException();
	}

	@Override
	public Cursor queryByBookId(Long lvSize) {
		throw new RuntimeException();
	}

	@Override
	public void deleteAll() {
		throw new RuntimeException();
	}

	@Override
	public int attachBooks(List<BookEntry2> list, Context context) {
		return 0;
	}

	public boolean exists(String bookId) {
		Cursor cursor = database.rawQuery(countQuery(), new String[]{bookId});
		try {
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			return count > 0;
		} finally {
			cursor.close();
		}
	}
}
