package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.format.Time;

import com.talbeza.android.nfbookreader.epub.BookEPUB;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookmarkItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.StringTable;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DateFormatUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

public class SqliteBookRepository implements BookRepository {

	public static final String KEY_PREFIX = "";
	public static final String TABLE_PREFIX = "";
	public static final String DEFAULT_ORDER = "";
	public static final int SCHEMA_VERSION = 0;
	public static final String VALUE_SEPARATOR = "";
	public SQLiteDatabase database;
	public ReadingStateStore readingStateStore;
	private Context context;

	public SqliteBookRepository(Context context, SQLiteDatabase database) {
		this.context = context;
		this.database = database;
		readingStateStore = new ReadingStateStore(database);
	}

	public SqliteBookRepository(SQLiteDatabase database) {
		this.database = database;
		readingStateStore = new ReadingStateStore(database);
	}

	@Deprecated
	private final void insertBookEntry(BookEntry entry) {
		try {
			ContentValues values = new ContentValues();
			values.put(SubstringDecryptor.substring(5, ""), entry.getKey());
			values.put(SubstringDecryptor.substring(6, ""), entry.getPosition());
			values.put(SubstringDecryptor.substring(118, ""), Long.valueOf(entry.getCategoryId()));
			values.put(StringDecryptor.regionMatches("", 4), DatabaseHelper.toColumnValue(entry.getCreatedAt()));
			values.put(SubstringDecryptor.substring(121, ""), DatabaseHelper.toColumnValue(entry.getModifiedAt()));
			values.put(SubstringDecryptor.substring(4, ""), entry.getVolumeNumber());
			values.put(SubstringDecryptor.substring(4, ""), entry.getVolumeLabel());
			values.put(SubstringDecryptor.substring(3, ""), Boolean.valueOf(entry.isPurchased()));
			values.put(StringDecryptor.regionMatches("", 11), entry.getSeriesId());
			values.put(SubstringDecryptor.substring(25, ""), entry.getSeriesTitle());
			insertValues(SubstringDecryptor.substring(15, ""), values);
		} catch (StoreQueryError e) {
		}
	}

	@Deprecated
	private final void writeBookValues(BookEntry entry) {
		ContentValues values = new ContentValues();
		values.put(SubstringDecryptor.substring(-34, ""), entry.getKey());
		values.put(SubstringDecryptor.substring(3, ""), entry.getTitle());
		values.put(StringDecryptor.regionMatches("", -18), entry.getTitleKana());
		values.put(StringDecryptor.regionMatches("", 5), entry.getAuthor());
		values.put(StringDecryptor.regionMatches("", 135), entry.getAuthorKana());
		values.put(StringDecryptor.regionMatches("", 2009), entry.getPublisher());
		values.put(StringDecryptor.regionMatches("", -62), entry.getLabel());
		values.put(StringDecryptor.regionMatches("", 1), entry.getCoverUrl());
		values.put(SubstringDecryptor.substring(5, ""), entry.getThumbnailUrl());
		values.put(StringDecryptor.regionMatches("", 4), entry.getFilePath());
		values.put(SubstringDecryptor.substring(2145, ""), entry.getFormat());
		values.put(SubstringDecryptor.substring(63, ""), entry.getContentType());
		values.put(SubstringDecryptor.substring(100, ""), entry.getLanguage());
		values.put(SubstringDecryptor.substring(423, ""), DatabaseHelper.toColumnValue(entry.getReleasedAt()));
		values.put(StringDecryptor.regionMatches("", 4), joinWithSeparator(entry.getGenres()));
		values.put(StringDecryptor.regionMatches("", -32), DatabaseHelper.toColumnValue(entry.getExpiresAt()));
		values.put(StringDecryptor.regionMatches("", 89), entry.getProductId());
		values.put(StringDecryptor.regionMatches("", 45),
				Integer.valueOf(entry.isTrial() ? 1 : 0));
		values.put(StringDecryptor.regionMatches("", 2397), entry.getDescription());
		values.put(StringDecryptor.regionMatches("", 52),
				Integer.valueOf(entry.isDownloaded() ? 1 : 0));
		values.put(StringDecryptor.regionMatches("", 1375),
				Integer.valueOf(entry.isArchived() ? 1 : 0));
		values.put(StringDecryptor.regionMatches("", 34), DatabaseHelper.toColumnValue(entry.getLastOpenedAt()));
		insertValues(SubstringDecryptor.substring(-99, ""), values);
	}

	private final void readBookFields(BookEntry entry, Cursor cursor) {
		entry.setProductCode(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 765))));
		entry.setStoreId(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(46, ""))));
		entry.setCategoryId(Long.valueOf(cursor.getLong(cursor.getColumnIndex(SubstringDecryptor.substring(-19, "")))));
		entry.setTitle(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 165))));
		entry.setCreatedAt(DatabaseHelper.readDate(cursor, SubstringDecryptor.substring(-45, "")));
		entry.setModifiedAt(DatabaseHelper.readDate(cursor, SubstringDecryptor.substring(-10, "")));
		entry.setPosition(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 3)))));
		entry.setTitleKana(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 5))));
		entry.setSeriesOrder(DatabaseHelper.readInteger(cursor, SubstringDecryptor.substring(6, "")));
		entry.setVolumeNumber(DatabaseHelper.readInteger(cursor, StringDecryptor.regionMatches("", 203)));
		entry.setVolumeLabel(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 82))));
		entry.setAuthor(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 33))));
		entry.setAuthorKana(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(3, ""))));
		entry.setPublisher(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 455))));
		entry.setReleasedAt(DatabaseHelper.readDate(cursor, StringDecryptor.regionMatches("", 20)));
		entry.setAuthor(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(2773, ""))));
		entry.setLabel(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 137))));
		entry.setCoverUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 2107))));
		entry.setPageCount(DatabaseHelper.readInteger(cursor, SubstringDecryptor.substring(15, "")));
		entry.setGenres(splitString(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 104)))));
		entry.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 3))));
		entry.setFilePath(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 437))));
		entry.setExpiresAt(DatabaseHelper.readDate(cursor, SubstringDecryptor.substring(1007, "")));
		entry.setTrial(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", -16))) != 0);
		entry.setFormat(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(441, ""))));
		entry.setLastReadAt(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("", 16))));
		entry.setContentType(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 2331))));
		entry.setLanguage(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(6, ""))));
		entry.setDownloaded(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(4, ""))) != 0);
		entry.setProductId(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 975))));
		entry.setArchived(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", -71))) != 0);
		entry.setPurchased(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(5, ""))) != 0);
		entry.setLastOpenedAt(DatabaseHelper.readDate(cursor, StringDecryptor.regionMatches("", 6)));
		entry.setUnread(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 36))) != 0);
		entry.setReadPage(DatabaseHelper.readInteger(cursor, StringDecryptor.regionMatches("", -33)));
		entry.setDescription(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(132, ""))));
		entry.setTotalPages(DatabaseHelper.readInteger(cursor, StringDecryptor.regionMatches("", 19)));
		entry.setReadRatio(DatabaseHelper.readNumber(cursor, SubstringDecryptor.substring(14, "")));
		entry.setSeriesId(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 6))));
		entry.setSeriesTitle(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 53))));
		entry.setRating(DatabaseHelper.readInteger(cursor, SubstringDecryptor.substring(-1, "")));
		entry.setDrmType(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 1007))));
		String downloadKey = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(4, "")));
		if (downloadKey != null) {
			DownloadStatus status = new DownloadStatus();
			status.setBookKey(downloadKey);
			status.setPart(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 2025))));
			status.setByteSize(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 5))));
			entry.setDownloadStatus(status);
		}
		// -1 when the column holds no value
		int bookmarkIndex = -1;
		if (!cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(3, "")))) {
			bookmarkIndex = cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(159, "")));
		}
		entry.setBookmarkIndex(bookmarkIndex);
		entry.setFinished(!cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(855, "")))
				&& cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 102))) != 0);
		entry.setFileSize(cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(6, ""))) ? 0L
				: cursor.getLong(cursor.getColumnIndex(SubstringDecryptor.substring(4, ""))));
	}

	private final void insertProgress(BookEntry2 purchase, int position) {
		try {
			ContentValues values = new ContentValues();
			values.put(StringDecryptor.regionMatches("", 175), purchase.getBookInfo().getBookId());
			values.put(StringDecryptor.regionMatches("", 84), Integer.valueOf(BookRepository.DEFAULT_CATEGORY_ID.intValue()));
			values.put(SubstringDecryptor.substring(-35, ""), Integer.valueOf(position));
			insertValues(StringDecryptor.regionMatches("", 129), values);
		} catch (StoreQueryError e) {
		}
	}

	public static String joinWithSeparator(String[] values) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				builder.append(SubstringDecryptor.substring(116, ""));
			}
			builder.append(values[i]);
		}
		return builder.toString();
	}

	private final boolean updateWithValues(String table, ContentValues values, String selection, String[] selectionArgs) {
		int updated = this.database.updateWithOnConflict(table, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_ROLLBACK);
		return updated > 0;
	}

	public static String[] splitString(String value) {
		try {
			return value.split(StringDecryptor.regionMatches("", 121));
		} catch (StoreQueryError e) {
			return null;
		}
	}

	private final long insertValues(String table, ContentValues values) {
		try {
			long rowId = this.database.insert(table, null, values);
			if (rowId > 0L) {
				return rowId;
			}
			throw new SQLException(SubstringDecryptor.substring(3, "") + table + StringDecryptor.regionMatches("", 3));
		} catch (StoreQueryError e) {
			return 0L;
		}
	}

	private final void insertBookInfo(BookEntry2 purchase) {
		try {
			BookInfo book = purchase.getBookInfo();
			ContentValues values = new ContentValues();
			values.put(SubstringDecryptor.substring(3, ""), book.getBookId());
			values.put(StringDecryptor.regionMatches("", 325), book.getTitle());
			values.put(StringDecryptor.regionMatches("", 2279), book.getTitleKana());
			values.put(SubstringDecryptor.substring(-16, ""), book.getAuthor());
			values.put(SubstringDecryptor.substring(1891, ""), book.getAuthorKana());
			values.put(SubstringDecryptor.substring(211, ""), book.getPublisher());
			values.put(StringDecryptor.regionMatches("", 80), book.getSeriesId());
			values.put(SubstringDecryptor.substring(3, ""), book.getSeriesTitle());
			values.put(StringDecryptor.regionMatches("", -3), Integer.valueOf(book.getVolume()));
			values.put(SubstringDecryptor.substring(93, ""), book.getCoverUrl());
			values.put(StringDecryptor.regionMatches("", 53), book.getThumbnailUrl());
			values.put(SubstringDecryptor.substring(2709, ""), book.getDownloadUrl());
			values.put(StringDecryptor.regionMatches("", 5), book.getFormat());
			SimpleDateFormat format = new SimpleDateFormat(SubstringDecryptor.substring(5, ""));
			values.put(StringDecryptor.regionMatches("", 4), DatabaseHelper.formatDate(DateFormatUtils.parse(purchase.getPurchasedAt(), format)));
			values.put(SubstringDecryptor.substring(5, ""), serializeEntries(book.getCreators()));
			values.put(SubstringDecryptor.substring(3, ""), DatabaseHelper.toColumnValue(book.getReleasedAt()));
			values.put(SubstringDecryptor.substring(130, ""), book.getProductId());
			values.put(StringDecryptor.regionMatches("", -70), Integer.valueOf(book.isTrial() ? 1 : 0));
			values.put(StringDecryptor.regionMatches("", 5), book.getDescription());
			values.put(StringDecryptor.regionMatches("", 84), Integer.valueOf(book.isPreorder() ? 1 : 0));
			values.put(SubstringDecryptor.substring(120, ""), DatabaseHelper.toColumnValue(book.getExpiresAt()));
			values.put(SubstringDecryptor.substring(12, ""), Integer.valueOf(book.isDownloadable() ? 1 : 0));
			values.put(StringDecryptor.regionMatches("", 2067), Integer.valueOf(book.getFileVersion()));
			values.put(SubstringDecryptor.substring(-11, ""), book.getContentType());
			values.put(SubstringDecryptor.substring(3, ""), Integer.valueOf(book.getPageCount()));
			values.put(SubstringDecryptor.substring(2303, ""), Double.valueOf(book.getRating()));
			values.put(StringDecryptor.regionMatches("", 5), book.getLanguage());
			values.put(StringDecryptor.regionMatches("", 351), book.getLabel());
			values.put(SubstringDecryptor.substring(3, ""), Integer.valueOf(book.getReadingDirection()));
			values.put(SubstringDecryptor.substring(4, ""), book.getGenre());
			insertValues(SubstringDecryptor.substring(32, ""), values);
		} catch (StoreQueryError e) {
		}
	}

	private final void deleteBookRows(BookEntry entry) {
		try {
			this.readingStateStore.resetFlags(entry.getPosition(), entry.getCategoryId());
			String[] whereArgs = { entry.getKey() };
			this.database.delete(SubstringDecryptor.substring(637, ""), SubstringDecryptor.substring(1023, ""), whereArgs);
			this.database.delete(SubstringDecryptor.substring(2205, ""), StringDecryptor.regionMatches("", 158), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean hasRecord(String key) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(171, ""), new String[] { key });
		try {
			cursor.moveToFirst();
			return cursor.getInt(0) != 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean saveEntry(String bookId, int bookmarkIndex, boolean isFinished, long time) {
		try {
			this.database.beginTransaction();
			SQLiteStatement bookUpdateStatement = this.database.compileStatement(StringDecryptor.regionMatches("", 34));
			bookUpdateStatement.bindString(1, String.valueOf(time));
			bookUpdateStatement.bindString(2, bookId);
			bookUpdateStatement.execute();
			SQLiteStatement updateStatement = this.database.compileStatement(SubstringDecryptor.substring(142, ""));
			updateStatement.bindString(1, bookId);
			updateStatement.bindString(2, String.valueOf(bookmarkIndex));
			String dataStr = isFinished ? "" : "";
			updateStatement.bindString(3, dataStr);
			updateStatement.bindString(4, String.valueOf(time));
			updateStatement.execute();
			this.database.setTransactionSuccessful();
			return true;
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public int getLastPosition(long categoryId) {
		Cursor cursor = this.queryPositions(Long.valueOf(categoryId));
		try {
			if (cursor.getCount() == 0) {
				return 0;
			}
			cursor.moveToLast();
			return cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(122, "")));
		} finally {
			cursor.close();
		}
	}

	@Override
	public Cursor queryBooks() {
		try {
			return this.database.rawQuery(SubstringDecryptor.substring(140, ""), null);
		} catch (StoreQueryError e) {
			return null;
		}
	}

	@Override
	public HashMap<String, File> getBookFiles(BookEntry entry, Context context) {
		return null;
	}

	@Override
	public boolean resetEntry(String bookKey) {
		try {
			this.database.beginTransaction();
			SQLiteStatement bookUpdateStatement = this.database.compileStatement(StringDecryptor.regionMatches("", 3));
			bookUpdateStatement.bindString(1, "");
			bookUpdateStatement.bindString(2, String.valueOf(0));
			bookUpdateStatement.bindString(3, bookKey);
			bookUpdateStatement.execute();
			SQLiteStatement statement = this.database.compileStatement(SubstringDecryptor.substring(9, ""));
			statement.bindString(1, bookKey);
			statement.execute();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
		return true;
	}

	@Override
	public String serializeEntries(List<StringTable> groups) {
		try {
			List<String> groupValues = new ArrayList<>();
			Iterator<StringTable> it = groups.iterator();
			while (it.hasNext()) {
				StringTable group = it.next();
				groupValues.add(group.getId());
				groupValues.add(group.getName());
				groupValues.add(group.getRole());
			}
			return joinWithSeparator(groupValues.toArray(new String[0]));
		} catch (StoreQueryError e) {
			return null;
		}
	}

	@Override
	public void updateFlag(String bookKey, boolean enabled) {
		String sql = SubstringDecryptor.substring(6, "") + (enabled ? 1 : 0)
				+ SubstringDecryptor.substring(261, "")
				+ SubstringDecryptor.substring(4, "")
				+ StringDecryptor.regionMatches("", -26);
		this.database.execSQL(sql, new String[] { bookKey });
	}

	@Override
	public boolean containsBook(String bookKey) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(-23, ""), new String[] { bookKey });
		cursor.moveToFirst();
		try {
			return cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}

	@Override
	public SQLiteDatabase getDatabase() {
		return this.database;
	}

	public void deleteShelfEntry(String bookKey) {
		try {
			String[] whereArgs = new String[] { bookKey };
			this.database.delete(SubstringDecryptor.substring(1265, ""), StringDecryptor.regionMatches("", 1025), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	public void setPosition(String bookKey, int position) {
		try {
			this.database.execSQL(SubstringDecryptor.substring(181, ""), new Object[] { Integer.valueOf(position), bookKey });
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void discardBook(BookEntry entry, Context context) {
		try {
			moveBookToCategory(context, entry, BookRepository.REMOVED_CATEGORY_ID);
			resetEntry(entry.getKey());
			deleteEntries(entry.getKey());
			entry.deleteFiles(context, this);
			deleteBookState(entry);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean saveEntryNow(String bookKey, int bookmarkIndex, boolean isFinished) {
		try {
			return this.saveEntry(bookKey, bookmarkIndex, isFinished, System.currentTimeMillis());
		} catch (StoreQueryError e) {
			return false;
		}
	}

	@Override
	public int countInCategory(Long categoryId) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 156), new String[] { categoryId.toString() });
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void clearStates() {
		try {
			this.database.beginTransaction();
			this.database.compileStatement(StringDecryptor.regionMatches("", 3)).execute();
			this.database.compileStatement(StringDecryptor.regionMatches("", 6)).execute();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public void deleteBook(Context context, BookEntry entry) {
		try {
			this.readingStateStore.resetFlags(getPosition(entry.getKey()), entry.getCategoryId());
			entry.deleteFiles(context, this);
			resetEntry(entry.getKey());
			deleteEntries(entry.getKey());
			String[] whereArgs = new String[] { entry.getKey() };
			this.database.delete(StringDecryptor.regionMatches("", 5), SubstringDecryptor.substring(-23, ""), whereArgs);
			this.database.delete(StringDecryptor.regionMatches("", 115), StringDecryptor.regionMatches("", 4), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public long getStoredTime(String bookKey) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(3, ""), new String[] { bookKey });
		if (cursor.getCount() != 0 && cursor.getColumnCount() >= 1) {
			cursor.moveToFirst();
			try {
				return cursor.getLong(0);
			} finally {
				cursor.close();
			}
		}
		cursor.close();
		return 0L;
	}

	@Override
	public void updateSyncTime(Context context, Time time) {
		if (time == null) {
			return;
		}
		try {
			String sql = StringDecryptor.regionMatches("", -100);
			this.database.execSQL(sql, new Object[] { Long.valueOf(time.toMillis(true)) });
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void moveBookToTop(Context context, String bookKey, Long categoryId) {
		BookEntry entry = this.findBook(bookKey);
		if (entry != null) {
			this.readingStateStore.resetFlags(entry.getPosition(), entry.getCategoryId());
			this.readingStateStore.removeItems(1, categoryId);
			this.readingStateStore.saveEntry(entry, categoryId, 0);
		}
	}

	@Override
	public void moveTrailingBooks(Long categoryId, int count) {
		BookEntry[] books = this.getBooksInCategory(categoryId);
		for (int i = books.length - count; i < books.length; i++) {
			this.readingStateStore.saveEntryById(books[i], BookRepository.DEFAULT_CATEGORY_ID);
		}
	}

	public void setBookPosition(String bookKey, long categoryId, int position) {
		try {
			this.readingStateStore.saveLabel(bookKey, categoryId, position);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void deleteByKeys(List<String> keys) {
		if (keys.size() < 1) {
			return;
		}
		String[] whereArgs = new String[keys.size()];
		for (int i = 0; i < whereArgs.length; i++) {
			whereArgs[i] = keys.get(i);
		}
		this.database.delete(StringDecryptor.regionMatches("", 3),
				DatabaseHelper.buildInClause(StringDecryptor.regionMatches("", 6), whereArgs.length), whereArgs);
	}

	@Override
	public void deleteBookState(BookEntry book) {
		try {
			String[] whereArgs = new String[] { book.getKey() };
			this.database.delete(StringDecryptor.regionMatches("", 22), SubstringDecryptor.substring(3, ""), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean saveRemoteValue(String bookKey, String value, long time) {
		return false;
	}

	@Override
	public String[] listKeys(Long categoryId) {
		try {
			throw new RuntimeException();
		} catch (StoreQueryError e) {
			return null;
		}
	}

	@Override
	public Set<Long> getCategoryIds() {
		Set<Long> categories = new HashSet<>();
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(90, ""), null);
		try {
			while (cursor.moveToNext()) {
				categories.add(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("", 85))));
			}
			return categories;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void markOpened(String bookKey) {
		try {
			String sql = StringDecryptor.regionMatches("", 43);
			long currentTime = System.currentTimeMillis();
			this.database.execSQL(sql, new String[] { String.valueOf(currentTime), String.valueOf(currentTime), bookKey });
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean updateAttributes(String bookKey, String name, String value) {
		return false;
	}

	@Override
	public boolean updateFilePath(BookEntry book, String path) {
		try {
			ContentValues values = new ContentValues();
			values.put(StringDecryptor.regionMatches("", 5), path);
			return this.updateWithValues(StringDecryptor.regionMatches("", 26), values,
					SubstringDecryptor.substring(55, ""), new String[] { book.getKey() });
		} catch (StoreQueryError e) {
			return false;
		}
	}

	@Override
	public HashMap<String, String> getBookAttributes(BookEntry book, Context context) {
		return null;
	}

	@Override
	public BookEntry getBook(String bookKey) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(473, ""), new String[] { bookKey });
		try {
			if (cursor.getCount() == 0) {
				throw new IllegalArgumentException();
			}
			cursor.moveToFirst();
			BookmarkItem book = new BookmarkItem(bookKey);
			this.readBookFields(book, cursor);
			return book;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void moveBookToCategory(Context context, BookEntry book, Long categoryId) {
		if (book != null) {
			this.readingStateStore.resetFlags(getPosition(book.getKey()), book.getCategoryId());
			this.readingStateStore.saveEntryById(book, categoryId);
		}
	}

	@Override
	public boolean saveBookEntry(BookEntry book, String bookmarkKey, long time, int bookmarkIndex, boolean isFinished, long localTime) {
		if (time < 0L) {
			time = System.currentTimeMillis();
		}
		if (localTime < 0L) {
			localTime = time;
		}
		try {
			this.database.beginTransaction();
			SQLiteStatement bookUpdateStatement = this.database.compileStatement(StringDecryptor.regionMatches("", 77));
			bookUpdateStatement.bindString(1, bookmarkKey != null ? bookmarkKey : "");
			bookUpdateStatement.bindString(2, bookmarkKey != null ? String.valueOf(time) : "");
			bookUpdateStatement.bindString(3, book.getKey());
			bookUpdateStatement.execute();
			SQLiteStatement updateStatement = this.database.compileStatement(StringDecryptor.regionMatches("", -82));
			updateStatement.bindString(1, book.getKey());
			updateStatement.bindString(2, String.valueOf(bookmarkIndex));
			String statementStr = isFinished ? "" : "";
			updateStatement.bindString(3, statementStr);
			updateStatement.bindString(4, String.valueOf(localTime));
			updateStatement.execute();
			this.database.setTransactionSuccessful();
			return true;
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public boolean setPageViewType(String bookKey, BookEPUB.OMFPageViewType pageViewType) {
		if (pageViewType == null) {
			return false;
		}
		try {
			if (StringUtils.isEmpty(pageViewType.toString())) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put(StringDecryptor.regionMatches("", 87), pageViewType.toString());
			return this.updateWithValues(StringDecryptor.regionMatches("", 5), values,
					StringDecryptor.regionMatches("", 119), new String[] { bookKey });
		} catch (StoreQueryError e) {
			return false;
		}
	}

	@Override
	public BookEntry[] getBooks() {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(6, ""), null);
		try {
			BookEntry[] books = new BookEntry[cursor.getCount()];
			while (cursor.moveToNext()) {
				boolean isBookmarkItem = StringDecryptor.regionMatches("", -53)
						.equals(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 44))));
				BookEntry book;
				if (isBookmarkItem) {
					book = new BookmarkItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 315))));
				} else {
					book = new BookItem(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(-48, ""))));
				}
				this.readBookFields(book, cursor);
				books[cursor.getPosition()] = book;
			}
			return books;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void clearRecords(BookEntry entry) {
		try {
			String sql = StringDecryptor.regionMatches("", -29);
			this.database.execSQL(sql, new String[] { entry.getKey() });
			new RecordDao(this.database).deleteByKey(entry.getKey());
		} catch (StoreQueryError e) {
		}
	}

	public boolean deleteEntries(String bookKey) {
		try {
			this.database.beginTransaction();
			SQLiteStatement statement = this.database.compileStatement(StringDecryptor.regionMatches("", 2961));
			statement.bindString(1, bookKey);
			statement.execute();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
		return true;
	}

	@Override
	public void deleteDownload(String bookKey) {
		try {
			String[] whereArgs = new String[] { bookKey };
			this.database.delete(StringDecryptor.regionMatches("", -25), SubstringDecryptor.substring(137, ""), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void deleteAll() {
		try {
			this.database.delete(StringDecryptor.regionMatches("", 1443), null, null);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean isFlagSet(String bookKey) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 2401), new String[] { bookKey });
		cursor.moveToFirst();
		try {
			return cursor.getString(0).equals(StringDecryptor.regionMatches("", 17));
		} finally {
			cursor.close();
		}
	}

	@Override
	public void removeByKey(String bookKey) {
		try {
			String sql = SubstringDecryptor.substring(-61, "");
			this.database.execSQL(sql, new Object[] { bookKey });
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public int getPosition(String bookKey) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 6), new String[] { bookKey });
		cursor.moveToFirst();
		try {
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Cursor queryHistory() {
		return null;
	}

	@Override
	public int countBooks() {
		try {
			throw new RuntimeException();
		} catch (StoreQueryError e) {
			return 0;
		}
	}

	@Override
	public long getSavedTime(String bookKey) {
		String sql = StringDecryptor.regionMatches("", 16);
		Cursor cursor = this.database.rawQuery(sql, new String[] { bookKey });
		try {
			if (cursor.getCount() == 0) {
				return 0L;
			}
			cursor.moveToFirst();
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Cursor queryCategory(Long categoryId) {
		try {
			return this.database.rawQuery(StringDecryptor.regionMatches("", 6),
					new String[] { categoryId.toString(), categoryId.toString() });
		} catch (StoreQueryError e) {
			return null;
		}
	}

	@Override
	public void importPurchases(Context context, List<BookEntry2> purchases, boolean removeAll) {
		try {
			this.context = context;
			addPurchases(purchases, removeAll);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean moveBefore(Context context, String bookKey, String targetKey) {
		BookEntry book = findBook(bookKey);
		BookEntry target = findBook(targetKey);
		if (book == null || target == null) {
			return false;
		}
		// only within the same category
		if (book.getCategoryId() != target.getCategoryId()) {
			return false;
		}
		try {
			database.beginTransaction();
			Long categoryId = book.getCategoryId();
			int targetPosition = target.getPosition();
			readingStateStore.resetFlags(book.getPosition(), categoryId);
			readingStateStore.removeByIndex(target.getPosition().intValue() - 1, categoryId);
			readingStateStore.saveLabel(bookKey, categoryId, targetPosition);
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			database.endTransaction();
		}
		return true;
	}

	@Override
	public String findValue(String bookKey) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 6), new String[] { bookKey });
		if (cursor.getCount() == 0) {
			cursor.close();
			throw new IllegalArgumentException();
		}
		cursor.moveToFirst();
		try {
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void updateVolumeInfo(BookEntry book) {
		try {
			String sql = SubstringDecryptor.substring(3, "");
			this.database.execSQL(sql, new String[] { String.valueOf(book.getVolumeNumber()), book.getVolumeLabel(), book.getKey() });
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void markFetched(String bookKey) {
		try {
			String sql = SubstringDecryptor.substring(817, "");
			long currentTime = System.currentTimeMillis();
			this.database.execSQL(sql, new String[] { String.valueOf(currentTime), bookKey });
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void putDownloadStatus(DownloadStatus status) {
		if (status == null) {
			return;
		}
		try {
			RecordDao recordDao = new RecordDao(this.database);
			DownloadStatus storedStatus = recordDao.findByKey(status.getBookKey());
			if (storedStatus != null && storedStatus.getByteSize() < status.getByteSize()) {
				if (AppLog.enabled) {
					AppLog.warn(SubstringDecryptor.substring(43, ""));
				}
				BookEntry book = findBook(status.getBookKey());
				if (book.getVolumeNumber() != null) {
					book.setVolumeNumber(Integer.valueOf(book.getVolumeNumber().intValue() - 1));
					updateVolumeInfo(book);
				}
			}
			recordDao.save(status);
			if (AppLog.enabled) {
				AppLog.info(StringDecryptor.regionMatches("", 435) + status.getBookKey()
						+ SubstringDecryptor.substring(-21, "") + status.getPart()
						+ SubstringDecryptor.substring(3, "") + status.getByteSize());
			}
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean updateState(String bookKey, String state) {
		try {
			ContentValues values = new ContentValues();
			values.put(SubstringDecryptor.substring(3, ""), state);
			String[] whereArgs = new String[] { bookKey };
			return this.updateWithValues(StringDecryptor.regionMatches("", 5), values, SubstringDecryptor.substring(6, ""), whereArgs);
		} catch (StoreQueryError e) {
			return false;
		}
	}

	@Override
	public Cursor queryPositions(Long categoryId) {
		try {
			String sql = StringDecryptor.regionMatches("", 5);
			return this.database.rawQuery(sql, new String[] { categoryId.toString() });
		} catch (StoreQueryError e) {
			return null;
		}
	}

	@Override
	public void purgeOld() {
		try {
			String sql = StringDecryptor.regionMatches("", 3);
			this.database.execSQL(sql, new String[] { BookRepository.PURGE_THRESHOLD.toString() });
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void placeBook(Context context, BookEntry book, long categoryId, int position) {
		try {
			this.readingStateStore.saveEntry(book, categoryId, position);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean saveRemoteEntry(String bookKey, String bookmarkKey, long time, int bookmarkIndex, boolean isFinished, long localTime) {
		return false;
	}

	@Override
	public BookEntry findBook(String bookKey) {
		try {
			return getBook(bookKey);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public BookEntry[] getOwnedBooks() {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(3, ""), null);
		try {
			BookmarkItem[] items = new BookmarkItem[cursor.getCount()];
			while (cursor.moveToNext()) {
				BookmarkItem item = new BookmarkItem(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(47, ""))));
				this.readBookFields(item, cursor);
				items[cursor.getPosition()] = item;
			}
			return items;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void clearTable() {
		try {
			this.database.delete(StringDecryptor.regionMatches("", 40), StringDecryptor.regionMatches("", 3), null);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void removeBook(String bookKey, Context context) {
		try {
			BookEntry book = findBook(bookKey);
			book.deleteFiles(context, this);
			deleteBookRows(book);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void addBook(BookEntry entry) {
		try {
			this.database.beginTransaction();
			insertBookEntry(entry);
			writeBookValues(entry);
			this.database.setTransactionSuccessful();
		} catch (SQLException e) {
			if (AppLog.enabled) {
				AppLog.warn(SubstringDecryptor.substring(111, ""), e);
			}
			throw e;
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public BookEntry[] getBooksInCategory(Long categoryId) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 95),
				new String[] { categoryId.toString(), categoryId.toString() });
		try {
			BookmarkItem[] books = new BookmarkItem[cursor.getCount()];
			while (cursor.moveToNext()) {
				BookmarkItem book = new BookmarkItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 100))));
				this.readBookFields(book, cursor);
				books[cursor.getPosition()] = book;
			}
			return books;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void resetRecords(BookEntry book) {
		try {
			String sql = SubstringDecryptor.substring(-71, "");
			this.database.execSQL(sql, new String[] { book.getKey() });
			new RecordDao(this.database).deleteByKey(book.getKey());
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public String lookupString(String bookKey) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(-37, ""), new String[] { bookKey });
		if (cursor.getCount() != 0 && cursor.getColumnCount() >= 1) {
			cursor.moveToFirst();
			try {
				return cursor.getString(0);
			} finally {
				cursor.close();
			}
		}
		cursor.close();
		return null;
	}

	@Override
	public void swapPositions(String fromKey, String toKey) {
		try {
			int fromPosition = getPosition(fromKey);
			setPosition(fromKey, getPosition(toKey));
			setPosition(toKey, fromPosition);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void updateBookInfo(BookEntry2 purchase) {
		BookInfo book = purchase.getBookInfo();
		ContentValues values = new ContentValues();
		values.put(StringDecryptor.regionMatches("", 2679), book.getBookId());
		values.put(SubstringDecryptor.substring(1595, ""), book.getTitle());
		values.put(SubstringDecryptor.substring(-51, ""), book.getTitleKana());
		values.put(SubstringDecryptor.substring(783, ""), book.getAuthor());
		values.put(SubstringDecryptor.substring(132, ""), book.getAuthorKana());
		values.put(StringDecryptor.regionMatches("", 6), book.getPublisher());
		values.put(StringDecryptor.regionMatches("", 5), book.getSeriesId());
		values.put(StringDecryptor.regionMatches("", 97), book.getSeriesTitle());
		values.put(StringDecryptor.regionMatches("", 4), Integer.valueOf(book.getVolume()));
		values.put(StringDecryptor.regionMatches("", 16), book.getCoverUrl());
		values.put(SubstringDecryptor.substring(139, ""), book.getThumbnailUrl());
		values.put(SubstringDecryptor.substring(6, ""), book.getDownloadUrl());
		values.put(StringDecryptor.regionMatches("", 91), book.getFormat());
		values.put(SubstringDecryptor.substring(3, ""), serializeEntries(book.getCreators()));
		values.put(StringDecryptor.regionMatches("", 6), DatabaseHelper.toColumnValue(purchase.getBookInfo().getReleasedAt()));
		values.put(StringDecryptor.regionMatches("", 7), book.getProductId());
		values.put(StringDecryptor.regionMatches("", 64), Integer.valueOf(book.isTrial() ? 1 : 0));
		values.put(SubstringDecryptor.substring(93, ""), book.getDescription());
		values.put(StringDecryptor.regionMatches("", 30), Integer.valueOf(book.isPreorder() ? 1 : 0));
		values.put(SubstringDecryptor.substring(4, ""), DatabaseHelper.toColumnValue(purchase.getBookInfo().getExpiresAt()));
		values.put(StringDecryptor.regionMatches("", -68), Integer.valueOf(book.isDownloadable() ? 1 : 0));
		values.put(SubstringDecryptor.substring(98, ""), Integer.valueOf(book.getFileVersion()));
		values.put(SubstringDecryptor.substring(58, ""), book.getContentType());
		values.put(StringDecryptor.regionMatches("", 1189), Integer.valueOf(book.getPageCount()));
		values.put(SubstringDecryptor.substring(-2, ""), Double.valueOf(book.getRating()));
		values.put(StringDecryptor.regionMatches("", -70), book.getLanguage());
		values.put(SubstringDecryptor.substring(5, ""), book.getLabel());
		values.put(SubstringDecryptor.substring(84, ""), Integer.valueOf(book.getReadingDirection()));
		values.put(SubstringDecryptor.substring(6, ""), book.getGenre());
		updateWithValues(SubstringDecryptor.substring(6, ""), values, SubstringDecryptor.substring(3, ""),
				new String[] { book.getBookId().toString() });
	}

	@Override
	public int getTotal() {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 1155), null);
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void refreshBook(BookEntry book, Context context) {
	}

	@Override
	public HashMap<String, String> getBookExtras(BookEntry book, Context context) {
		return null;
	}

	@Override
	public void refreshBooks(String[] bookKeys, Context context) {
	}

	@Override
	public boolean updateToken(BookEntry book, String token, long time) {
		try {
			ContentValues values = new ContentValues();
			values.put(SubstringDecryptor.substring(154, ""), token);
			values.put(StringDecryptor.regionMatches("", 59), String.valueOf(time));
			String[] whereArgs = new String[] { book.getKey() };
			return this.updateWithValues(StringDecryptor.regionMatches("", 15), values, SubstringDecryptor.substring(153, ""), whereArgs);
		} catch (StoreQueryError e) {
			return false;
		}
	}

	@Override
	public String[] getRemovedKeys() {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(71, ""),
				new String[] { BookRepository.REMOVED_CATEGORY_ID.toString() });
		try {
			String[] keys = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				keys[cursor.getPosition()] = cursor.getString(0);
			}
			return keys;
		} finally {
			cursor.close();
		}
	}

	@Override
	public int syncPurchases(List<BookEntry2> purchases, Context context) {
		return 0;
	}

	@Override
	public String[] getKeysInCategory(Long categoryId) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(139, ""),
				new String[] { categoryId.toString(), categoryId.toString() });
		try {
			String[] keys = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				keys[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 2835)));
			}
			return keys;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void moveAllToDefault(Long categoryId) {
		try {
			BookEntry[] books = getBooksInCategory(categoryId);
			for (int i = 0; i < books.length; i++) {
				this.readingStateStore.saveEntryById(books[i], BookRepository.DEFAULT_CATEGORY_ID);
			}
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void addPurchases(List<BookEntry2> purchases, boolean removeAll) {
		try {
			this.database.beginTransaction();
			if (AppLog.enabled) {
				AppLog.debug(StringDecryptor.regionMatches("", 3) + purchases.size());
			}
			// decremented once for every purchase that is not stored yet
			int newPosition = 0;
			for (BookEntry2 purchase : purchases) {
				if (AppLog.enabled) {
					AppLog.debug(SubstringDecryptor.substring(199, "") + purchase.getBookInfo().getBookId());
				}
				boolean stored = containsBook(purchase.getBookInfo().getBookId());
				if (!stored) {
					newPosition--;
					insertProgress(purchase, newPosition);
					if (AppLog.enabled) {
						AppLog.debug(SubstringDecryptor.substring(1127, ""));
					}
					insertBookInfo(purchase);
					if (AppLog.enabled) {
						AppLog.debug(SubstringDecryptor.substring(6, ""));
					}
				}
			}
			if (newPosition < 0) {
				this.readingStateStore.removeItems(-newPosition, BookRepository.DEFAULT_CATEGORY_ID);
			}
			this.database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public boolean moveAfter(Context context, String bookKey, String targetKey) {
		BookEntry book = findBook(bookKey);
		BookEntry target = findBook(targetKey);
		if (book == null || target == null) {
			return false;
		}
		// only across different categories
		if (book.getCategoryId() == target.getCategoryId()) {
			return false;
		}
		try {
			database.beginTransaction();
			Long categoryId = target.getCategoryId();
			int targetPosition = target.getPosition();
			readingStateStore.resetFlags(book.getPosition(), book.getCategoryId());
			readingStateStore.removeByIndex(targetPosition, categoryId);
			readingStateStore.saveLabel(bookKey, categoryId, targetPosition + 1);
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			database.endTransaction();
		}
		return true;
	}

	@Override
	public boolean hasEmptyValue(String bookKey) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(175, ""), new String[] { bookKey });
		cursor.moveToFirst();
		try {
			return cursor.getString(0).equals("");
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean updateTokenNow(BookEntry book, String token) {
		try {
			return this.updateToken(book, token, System.currentTimeMillis());
		} catch (StoreQueryError e) {
			return false;
		}
	}

	public void updatePosition(String bookKey, int position) {
		setPosition(bookKey, position);
	}

	public void moveToBookshelf(String bookKey, long categoryId, int position) {
		setBookPosition(bookKey, categoryId, position);
	}

	// As BookDatabase.refreshBookshelf: with safe search on, the rows queryCategory gives leave the bookshelf.
	public void syncBookmarks(Context context, long categoryId) {
		if (!AppPreferences.isEnabled(context) || categoryId == BookRepository.NO_ID) {
			return;
		}
		Cursor cursor = queryCategory(Long.valueOf(categoryId));
		try {
			while (cursor.moveToNext()) {
				BookEntry book = findBook(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 4))));
				if (book != null) {
					moveBookToCategory(context, book, BookRepository.NO_ID);
				}
			}
		} finally {
			cursor.close();
		}
	}

	// This store keeps no lists of store items.
	public List<jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem> getCachedBookItems(String cacheKey) {
		return null;
	}

	public static interface Columns extends BaseColumns {
		public static final String COLUMN_BOOK_KEY = "";
		public static final String COLUMN_TITLE = "";
		public static final String COLUMN_TITLE_KANA = "";
		public static final String COLUMN_AUTHOR = "";
		public static final String COLUMN_AUTHOR_KANA = "";
		public static final String COLUMN_PUBLISHER = "";
		public static final String COLUMN_LABEL = "";
		public static final String COLUMN_SERIES_ID = "";
		public static final String COLUMN_SERIES_TITLE = "";
		public static final String COLUMN_VOLUME_NUMBER = "";
		public static final String COLUMN_VOLUME_LABEL = "";
		public static final String COLUMN_COVER_URL = "";
		public static final String COLUMN_THUMBNAIL_URL = "";
		public static final String COLUMN_FILE_PATH = "";
		public static final String COLUMN_FILE_SIZE = "";
		public static final String COLUMN_FORMAT = "";
		public static final String COLUMN_CONTENT_TYPE = "";
		public static final String COLUMN_LANGUAGE = "";
		public static final String COLUMN_GENRES = "";
		public static final String COLUMN_PRODUCT_ID = "";
		public static final String COLUMN_PRODUCT_CODE = "";
		public static final String COLUMN_STORE_ID = "";
		public static final String COLUMN_DESCRIPTION = "";
		public static final String COLUMN_CATEGORY_ID = "";
		public static final String COLUMN_POSITION = "";
		public static final String COLUMN_CREATED_AT = "";
		public static final String COLUMN_MODIFIED_AT = "";
		public static final String COLUMN_RELEASED_AT = "";
		public static final String COLUMN_EXPIRES_AT = "";
		public static final String COLUMN_LAST_OPENED_AT = "";
		public static final String COLUMN_LAST_READ_AT = "";
		public static final String COLUMN_READ_PAGE = "";
		public static final String COLUMN_TOTAL_PAGES = "";
		public static final String COLUMN_PAGE_COUNT = "";
		public static final String COLUMN_READ_RATIO = "";
		public static final String COLUMN_RATING = "";
		public static final String COLUMN_DRM_TYPE = "";
		public static final String COLUMN_TRIAL = "";
		public static final String COLUMN_DOWNLOADED = "";
		public static final String COLUMN_ARCHIVED = "";
		public static final String COLUMN_PURCHASED = "";
		public static final String COLUMN_UNREAD = "";
		public static final String COLUMN_FINISHED = "";
		public static final String COLUMN_BOOKMARK_INDEX = "";
		public static final String COLUMN_SERIES_ORDER = "";
		public static final String COLUMN_PAGE_VIEW_TYPE = "";
		public static final String COLUMN_DOWNLOAD_PART = "";
	}

}
