package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DateFormatUtils;
import android.database.Cursor;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import android.database.sqlite.SQLiteStatement;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookFileDownloader;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ItemResult;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.StringTable;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookDetailKeys;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import android.text.format.Time;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.HashSet;
import java.util.Set;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookItem;
import android.provider.BaseColumns;
import java.util.Map;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtil;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.DatabaseException;

/**
 * 本情報のデータベース管理クラス.
 */
public class BookDatabase implements BookRepository {

    public static final String EMPTY_A = "";

    public static final String EMPTY_C = "";

    public static final String EMPTY_D = "";

    public static final String COLUMN_ID = "";

    public static final String COLUMN_TITLE = "";

    public static final String EMPTY_KEY = "";

    public static final String COLUMN_PATH = "";

    public static final String COLUMN_VALUE = "";

    public static final String EMPTY_V = "";

    public static final String EMPTY_W = "";

    public static final String EMPTY_Z = "";

    private Context context;
    public SQLiteDatabase database;
    public ReadingStateStore databaseHelper;
    public static final String COLUMN_STATE = "";
    public static final String EMPTY_TEXT = "";
    public static final String BLANK_TEXT = "";
    public static final String NO_TEXT = "";
    public static final String DEFAULT_TEXT = "";
    public static final String EMPTY_NAME = "";
    public static final String EMPTY_LABEL = "";
    public static final String COLUMN_NAME = "";
    public static final String EMPTY = "";
    public static final String BLANK = "";
    public static final String rentalTable = "rental_info";
    public static final String rentalQuery =
            " SELECT _is_sample, _uuid, _display_order FROM (" +
                    "  SELECT 'false' AS _is_sample, _uuid, _display_order FROM rental_books_local AS l" +
                    "  LEFT OUTER JOIN RENTAL_ZOO AS unit" +
                    "    ON l._uuid = unit._zookeeper_uuid WHERE _bookshelf_id = ? )" +
                    "  ORDER BY _display_order;";

    public BookDatabase(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
        this.databaseHelper = new ReadingStateStore(database);
    }

    public BookDatabase(SQLiteDatabase database) {
        this.database = database;
        this.databaseHelper = new ReadingStateStore(database);
    }

    private final void deleteBookRows(BookEntry entry) {
        try {
            this.databaseHelper.resetFlags(entry.getDisplayOrder(), entry.getBookshelfId());
            String[] whereArgs = {entry.getUuid()};
            this.database.delete(SubstringDecryptor.substring(1519, ""),
                    SubstringDecryptor.substring(4, ""), whereArgs);
            this.database.delete(StringDecryptor.regionMatches("", 3),
                    StringDecryptor.regionMatches("", 3), whereArgs);
        } catch (StoreSyncError e) {
        }
    }

    private final void insertBookInfo(BookEntry2 entry) {
        try {
            BookInfo info = entry.getInfo();
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.substring(2209, ""), info.getUuid());
            values.put(StringDecryptor.regionMatches("", 5), info.getTitle());
            values.put(SubstringDecryptor.substring(5, ""), info.getTitleKana());
            values.put(StringDecryptor.regionMatches("", 91), info.getCopyright());
            values.put(SubstringDecryptor.substring(6, ""), info.getCoverImageUrl());
            values.put(SubstringDecryptor.substring(5, ""), info.getThumbnailImageUrl());
            values.put(SubstringDecryptor.substring(39, ""), DatabaseHelper.toTimestamp(info.getPublishDate()));
            values.put(StringDecryptor.regionMatches("", 176), info.getBuyTime());
            values.put(StringDecryptor.regionMatches("", 75), Integer.valueOf(info.getVersionSys()));
            values.put(SubstringDecryptor.substring(5, ""), info.getRating());
            values.put(SubstringDecryptor.substring(3, ""), info.getSeriesId());
            values.put(StringDecryptor.regionMatches("", 6), info.getLabelId());
            values.put(StringDecryptor.regionMatches("", 4),
                    DatabaseHelper.toEpochMillis(DateFormatUtils.parseDateDefault(entry.getDateString())));
            values.put(StringDecryptor.regionMatches("", 132), buildQuery(info.getProductExplanation()));
            values.put(SubstringDecryptor.substring(3, ""), DatabaseHelper.toTimestamp(info.getCatchcopy()));
            values.put(StringDecryptor.regionMatches("", 3), info.getCompanyName());
            values.put(StringDecryptor.regionMatches("", 4), Integer.valueOf(info.isRented() ? 1 : 0));
            values.put(SubstringDecryptor.substring(28, ""), info.getExtraInfo());
            values.put(StringDecryptor.regionMatches("", -88), Integer.valueOf(info.isAllowTwitter() ? 1 : 0));
            values.put(StringDecryptor.regionMatches("", 6), DatabaseHelper.toTimestamp(info.getDrmTimeLimit()));
            values.put(StringDecryptor.regionMatches("", 3), Integer.valueOf(info.isSample() ? 1 : 0));
            values.put(StringDecryptor.regionMatches("", 15), Integer.valueOf(info.getStatus()));
            values.put(SubstringDecryptor.substring(6, ""), info.getVersionDisplay());
            values.put(SubstringDecryptor.substring(147, ""), Integer.valueOf(info.getLatestVersion()));
            values.put(StringDecryptor.regionMatches("", 5), Double.valueOf(info.getPrice()));
            values.put(StringDecryptor.regionMatches("", -72), info.getLicenseUnitUrl());
            values.put(StringDecryptor.regionMatches("", 105), info.getAuthors());
            values.put(StringDecryptor.regionMatches("", 99), Integer.valueOf(info.getVersionupLimitTime()));
            values.put(SubstringDecryptor.substring(52, ""), info.getTitleFull());
            insertRow(SubstringDecryptor.substring(18, ""), values);
            return;
        } catch (StoreSyncError e) {
        }
    }

    public static String[] splitValues(String value) {
        try {
            return value.split(SubstringDecryptor.substring(5, ""));
        } catch (StoreSyncError e) {
            return null;
        }
    }

    // 挿入に失敗した場合は SQLException を投げる
    private final long insertRow(String table, ContentValues values) {
        this.database.beginTransaction();
        try {
            long rowId = this.database.insert(table, null, values);
            if (rowId > 0L) {
                this.database.setTransactionSuccessful();
                return rowId;
            }
        } finally {
            this.database.endTransaction();
        }
        throw new SQLException(SubstringDecryptor.substring(-77, "") + table
                + SubstringDecryptor.substring(705, ""));
    }

    @Deprecated
    private final void writeBookEntry(BookEntry entry) {
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.regionMatches("", 12), entry.getUuid());
            values.put(SubstringDecryptor.substring(1435, ""), entry.getPath());
            values.put(StringDecryptor.regionMatches("", 6), entry.getFileName());
            values.put(SubstringDecryptor.substring(3, ""), entry.getSize());
            values.put(SubstringDecryptor.substring(4, ""), entry.getTitle());
            values.put(SubstringDecryptor.substring(87, ""), entry.getAuthor());
            values.put(StringDecryptor.regionMatches("", 5), entry.getPublisher());
            values.put(StringDecryptor.regionMatches("", 1125), entry.getDescription());
            values.put(StringDecryptor.regionMatches("", 41), entry.getCoverPath());
            values.put(SubstringDecryptor.substring(2915, ""), entry.getThumbPath());
            values.put(StringDecryptor.regionMatches("", 133), entry.getCategory());
            values.put(SubstringDecryptor.substring(675, ""), entry.getLastOpened());
            values.put(SubstringDecryptor.substring(-94, ""), DatabaseHelper.toTimestamp(entry.getCreatedDate()));
            values.put(SubstringDecryptor.substring(3, ""), joinKeys(entry.getFileNames()));
            values.put(SubstringDecryptor.substring(5, ""), DatabaseHelper.toTimestamp(entry.getUpdatedDate()));
            values.put(StringDecryptor.regionMatches("", 1749), entry.getSeriesName());
            values.put(SubstringDecryptor.substring(2385, ""), Integer.valueOf(entry.isDownloaded() ? 1 : 0));
            values.put(SubstringDecryptor.substring(-57, ""), entry.getVersion());
            values.put(StringDecryptor.regionMatches("", 6), Integer.valueOf(entry.isLocked() ? 1 : 0));
            values.put(SubstringDecryptor.substring(3, ""), Integer.valueOf(entry.isRead() ? 1 : 0));
            values.put(StringDecryptor.regionMatches("", 29), DatabaseHelper.toTimestamp(entry.getLastPosition()));
            insertRow(SubstringDecryptor.substring(5, ""), values);
            return;
        } catch (StoreSyncError e) {
        }
    }

    @Deprecated
    private final void writeLegacyEntry(BookEntry entry) {
        try {
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.substring(54, ""), entry.getUuid());
            values.put(StringDecryptor.regionMatches("", 102), entry.getBookKey());
            values.put(StringDecryptor.regionMatches("", 91), Long.valueOf(entry.getId()));
            values.put(SubstringDecryptor.substring(465, ""), DatabaseHelper.toTimestamp(entry.getAddedDate()));
            values.put(StringDecryptor.regionMatches("", 4), DatabaseHelper.toTimestamp(entry.getModifiedDate()));
            values.put(StringDecryptor.regionMatches("", 52), entry.getDownloadState());
            values.put(SubstringDecryptor.substring(5, ""), entry.getSyncState());
            values.put(SubstringDecryptor.substring(132, ""), Boolean.valueOf(entry.isFavorite()));
            values.put(StringDecryptor.regionMatches("", 4), joinKeys(entry.getTags()));
            values.put(SubstringDecryptor.substring(28, ""), entry.getNote());
            insertRow(StringDecryptor.regionMatches("", 55), values);
        } catch (StoreSyncError e) {
        }
    }

    // Inserts a row linking the entry's key to the default state and the given status.
    private void insertStatusRecord(BookEntry2 entry, int status) {
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.regionMatches("", 4), entry.getKey().getValue());
            values.put(StringDecryptor.regionMatches("", 163), Integer.valueOf(BookRepository.DEFAULT_STATE.intValue()));
            values.put(SubstringDecryptor.substring(6, ""), Integer.valueOf(status));
            insertRow(StringDecryptor.regionMatches("", 43), values);
        } catch (StoreSyncError e) {}
    }

    private boolean updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int rows = database.updateWithOnConflict(table, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_ROLLBACK);
        return rows > 0;
    }

    public BookshelfItem findRecord(String id) {
        Cursor cursor = database.rawQuery(SubstringDecryptor.substring(155, ""), new String[]{id});
        try {
            if (cursor.getCount() == 0) {
                throw new IllegalArgumentException();
            }
            cursor.moveToFirst();
            BookshelfItem item = new BookshelfItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 6))));
            fillRecord(item, cursor);
            return item;
        } finally {
            cursor.close();
        }
    }

    // Copies the cursor's current row into the entry.
    private void fillRecord(BookEntry entry, Cursor cursor) {
        try {
            entry.setUuid(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 6))));
            entry.setTitle(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(223, ""))));
            entry.setBookId(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("", 56))));
            entry.setFileName(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(39, ""))));
            entry.setAuthors(DatabaseHelper.getStringList(cursor, SubstringDecryptor.substring(3, "")));
            entry.setGenres(DatabaseHelper.getStringList(cursor, SubstringDecryptor.substring(166, "")));
            entry.setSortOrder(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 51))));
            entry.setPublisher(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(14, ""))));
            entry.setPublishDate(DatabaseHelper.getDate(cursor, SubstringDecryptor.substring(122, "")));
            entry.setDownloadDate(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("", -73)));
            entry.setChecksum(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 3))));
            entry.setDescription(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(645, ""))));
            entry.setImageUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 403))));
            entry.setBookCode(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(133, ""))));
            entry.setLanguages(DatabaseHelper.getStringList(cursor, StringDecryptor.regionMatches("", 3)));
            entry.setDescription(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", -2))));
            entry.setMimeType(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 2623))));
            entry.setExpireDate(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("", 29)));
            entry.setCategories(splitValues(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(208, "")))));
            entry.setSubtitle(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 28))));
            entry.setLanguage(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", -66))));
            entry.setSubjects(DatabaseHelper.getStringList(cursor, StringDecryptor.regionMatches("", 1935)));
            entry.setFavorite(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(6, ""))) != 0);
            entry.setVolume(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(8, ""))));
            entry.setReadPosition(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("", 117))));
            entry.setSortKey(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", -37))));
            entry.setEtag(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(6, ""))));
            entry.setLoaned(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(3, ""))) != 0);
            entry.setSeriesName(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 45))));
            entry.setLocked(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 2337))) != 0);
            entry.setArchived(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(-90, ""))) != 0);
            entry.setTagList(DatabaseHelper.getStringList(cursor, StringDecryptor.regionMatches("", 6)));
            entry.setSynced(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 651))) != 0);
            entry.setLastOpened(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("", 6)));
            entry.setStoragePath(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(12, ""))));
            entry.setModifiedDate(DatabaseHelper.getDate(cursor, SubstringDecryptor.substring(14, "")));
            entry.setProgress(DatabaseHelper.getDouble(cursor, StringDecryptor.regionMatches("", 5)));
            entry.setSummary(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 901))));
            entry.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 29))));
            entry.setAddedDate(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("", 26)));
            entry.setFolderPath(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(6, ""))));

            String stateMessage = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 9)));
            if (stateMessage != null) {
                DownloadStatus state = new DownloadStatus();
                state.setMessage(stateMessage);
                state.setFlags(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(3, ""))));
                state.setState(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 1927))));
                entry.setRecordState(state);
            }

            int rating = cursor.isNull(cursor.getColumnIndex(StringDecryptor.regionMatches("", 108)))
                    ? -1
                    : cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 6)));
            entry.setRating(rating);
            entry.setDeleted(cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(15, "")))
                    ? false
                    : (cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("", 1353))) != 0));

            long lastModified = cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(1537, "")))
                    ? 0L
                    : cursor.getLong(cursor.getColumnIndex(SubstringDecryptor.substring(-8, "")));
            entry.setLastModified(lastModified);
        } catch (StoreSyncError e) {}
    }

    public static String joinKeys(String[] keys) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                builder.append(SubstringDecryptor.substring(-61, ""));
            }
            builder.append(keys[i]);
        }
        return builder.toString();
    }

    private void executeStatementsInTransaction() {
        try {
            database.beginTransaction();
            database.compileStatement(SubstringDecryptor.substring(189, "")).execute();
            database.compileStatement(StringDecryptor.regionMatches("", 193)).execute();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private final void deleteBooks(BookFileInfo[] books, Context context) {
        this.database.beginTransaction();
        try {
            for (BookFileInfo book : books) {
                if (this.existsByKey(book.getKey())) {
                    final String[] array2 = { book.getKey() };
                    if (book == null) {
                        continue;
                    }
                    this.saveBookState(context, book, BookRepository.NO_ID);
                    if (book.hasLocalFiles(context)) {
                        book.removeLocalFiles(context, this);
                    }
                    this.deleteBook(book, context);
                    this.database.delete(StringDecryptor.regionMatches("",
                            2809), StringDecryptor.regionMatches("",
                            6), array2);
                    this.database.delete(StringDecryptor.regionMatches("",
                            925), StringDecryptor.regionMatches("",
                            77), array2);
                    final SQLiteStatement compileStatement = this.database.compileStatement(StringDecryptor.regionMatches("",
                            71));
                    compileStatement.bindString(1, book.getKey());
                    compileStatement.execute();
                    final SQLiteStatement compileStatement2 = this.database.compileStatement(SubstringDecryptor.substring(3355, ""));
                    compileStatement2.bindString(1, book.getKey());
                    compileStatement2.execute();
                }
            }
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public boolean isMissing(final String s) {
        return false;
    }

    @Override
    public boolean saveEntryAt(final String s, final int i, final boolean b, final long i2) {
        try {
            this.database.beginTransaction();
            final SQLiteStatement compileStatement = this.database.compileStatement(StringDecryptor.regionMatches("",
                    45));
            compileStatement.bindString(1, String.valueOf(i2));
            compileStatement.bindString(2, s);
            compileStatement.execute();
            final SQLiteStatement compileStatement2 = this.database.compileStatement(StringDecryptor.regionMatches("",
                    5));
            compileStatement2.bindString(1, s);
            compileStatement2.bindString(2, String.valueOf(i));
            compileStatement2.bindString(3, b ? "" : "");
            compileStatement2.bindString(4, String.valueOf(i2));
            compileStatement2.execute();
            this.database.setTransactionSuccessful();
            return true;
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int getLastIndex(final long i) {
        final Cursor queryByIdWithContext = this.loadRecentRows(i);
        try {
            if (queryByIdWithContext.getCount() != 0) {
                queryByIdWithContext.moveToLast();
                return queryByIdWithContext.getInt(queryByIdWithContext.getColumnIndex(StringDecryptor.regionMatches("",
                        11)));
            }
            return 0;
        }
        finally {
            queryByIdWithContext.close();
        }
    }

    @Override
    public Cursor queryAll() {
        try {
            return this.database.rawQuery(StringDecryptor.regionMatches("",
                    203), null);
        }
        // a StoreSyncError gives null
        catch (StoreSyncError sqLiteException) {
            return null;
        }

    }

    @Override
    public HashMap<String, File> getFilePaths(final BookFileInfo bookFileInfo, final Context context) {
        final Cursor rawQuery = this.database.rawQuery(SubstringDecryptor.substring(3,
                ""), new String[]{bookFileInfo.getKeyPrefix() + bookFileInfo.getKey()});
        rawQuery.moveToFirst();
        try {
            if (rawQuery.getCount() != 0) {
                final String string = rawQuery.getString(rawQuery.getColumnIndex(SubstringDecryptor.substring(30, "")));
                final String string2 = rawQuery.getString(rawQuery.getColumnIndex(StringDecryptor.regionMatches("",
                        5)));
                final HashMap<String, File> hashMap = new HashMap<String, File>();
                final String m = bookFileInfo.getLocalPath(context);
                if (!StringUtils.isEmpty(m)) {
                    try {
                        if (!StringUtils.isEmpty(string)) {
                            hashMap.put(BookDetailKeys.PRIMARY_FILE, new File(m + "" + BookFileDownloader.cacheFileName + "" + CipherHelper.toFileName(URLDecoder.decode(string, StringDecryptor.regionMatches("",
                                    55)))));
                        }
                        if (!StringUtils.isEmpty(string2)) {
                            hashMap.put(BookDetailKeys.SECONDARY_FILE, new File(m + "" + BookFileDownloader.cacheFileName + "" + CipherHelper.toFileName(URLDecoder.decode(string2, SubstringDecryptor.substring(4, "")))));
                        }
                    }
                    catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                    return hashMap;
                }
                return null;
            }
            return null;
        }
        finally {
            rawQuery.close();
        }
    }

    public void updateField(final String s, final int i) {
        try {
            this.database.execSQL(StringDecryptor.regionMatches("",
                    549), new Object[]{i, s});
        }
        // a StoreSyncError is ignored
        catch (StoreSyncError sqLiteException) {}
    }

    public void syncRecord(final ItemResult bookEntry2) {
        try {
            this.database.beginTransaction();
            if (!this.hasRow(bookEntry2.getEntry().getId())) {
                this.insertStatusRecord(bookEntry2, 0);
                this.insertBookInfo(bookEntry2);
            }
            if (!this.hasEntry(bookEntry2.getEntry().getId())) {
                this.saveEntry(bookEntry2);
            }
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public boolean deleteByKey(final String s) {
        try {
            this.database.beginTransaction();
            final SQLiteStatement compileStatement = this.database.compileStatement(StringDecryptor.regionMatches("",
                    663));
            compileStatement.bindString(1, "");
            compileStatement.bindString(2, String.valueOf(0));
            compileStatement.bindString(3, s);
            compileStatement.execute();
            final SQLiteStatement compileStatement2 = this.database.compileStatement(StringDecryptor.regionMatches("",
                    -28));
            compileStatement2.bindString(1, s);
            compileStatement2.execute();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
        return true;
    }

    @Override
    public String buildQuery(final List<StringTable> list) {
        try {
            final ArrayList<String> list2 = new ArrayList<String>();
            final Iterator<StringTable> iterator = list.iterator();
            while (iterator.hasNext()) {
                final StringTable stringTable = iterator.next();
                list2.add(stringTable.getKey());
                list2.add(stringTable.getValue());
                list2.add(stringTable.getLabel());
            }
            return joinKeys((String[]) list2.toArray(new String[0]));
        }
        // a StoreSyncError gives null
        catch (StoreSyncError sqLiteException) {
            return null;
        }

    }

    @Override
    public void updateFlag(final String id, final boolean b) {
        this.database.execSQL(SubstringDecryptor.substring(220, "") + (b ? 1 : 0) + StringDecryptor.regionMatches("",
                2257) + SubstringDecryptor.substring(-113, "") + SubstringDecryptor.substring(13, ""), new String[]{id});
    }

    @Override
    public boolean hasRow(final String str) {
        final Cursor rawQuery = this.database.rawQuery(StringDecryptor.regionMatches("",
                1519), new String[]{str});
        rawQuery.moveToFirst();
        try {
            return rawQuery.getInt(0) > 0;
        }
        finally {
            rawQuery.close();
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    @Override
    public void failSilently(final BookFileInfo bookFileInfo, final Context context) {
        // always ends in a RuntimeException: the catch below does not match it
        try {
            throw new RuntimeException();
        }
        catch (StoreSyncError isShowed) {

        }
    }

    public boolean hasEntry(final String str) {
        final Cursor rawQuery = this.database.rawQuery(StringDecryptor.regionMatches("",
                405), new String[]{str});
        rawQuery.moveToFirst();
        try {
            return rawQuery.getInt(0) > 0;
        }
        finally {
            rawQuery.close();
        }
    }

    @Override
    public boolean saveNow(final String containerId, final int currentOffset, final boolean isShowed) {
        try {
            final boolean b = this.saveEntryAt(containerId, currentOffset, isShowed, System.currentTimeMillis());
            return b;
        }
        catch (StoreSyncError sqLiteException) {
            return false;
        }
    }

    @Override
	public Set<Long> getAllIds() {
        HashSet<Long> ids = new HashSet<>();
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(54, ""), null);

        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("", 3))));
            }
        } finally {
            cursor.close();
        }

        return ids;
    }

    @Override
	public int countPending(Long aLong) {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", -6), new String[]{aLong.toString(), aLong.toString()});
        int countResult;
        int removed;

        try {
            cursor.moveToFirst();
            countResult = cursor.getInt(0);
            removed = this.countEntries(aLong);
        } finally {
            cursor.close();
        }

        return countResult - removed;
    }

    @Override
	public void reset() {
        try {
            this.executeStatementsInTransaction();
            this.deleteAll();
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public void discard(Context context, BookEntry bookEntry) {
        throw new RuntimeException();
    }

    @Override
	public long queryIdByKey(String value) {
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(39, ""), new String[]{value});
        if (cursor.getCount() != 0 && cursor.getColumnCount() >= 1) {
            cursor.moveToFirst();
            try {
                return cursor.getLong(0);
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
            return 0L;
        }
    }

    @Override
	public void saveTimestamp(Context context, Time time) {
        if (time != null) {
            this.database.beginTransaction();

            try {
                this.database.execSQL(SubstringDecryptor.substring(-60, ""), new Object[]{time.toMillis(true)});
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        }
    }

    @Override
	public void applyBookmark(Context context, String sourcePath, Long targetPath) {
        BookEntry bookEntry = findRecordByKey(sourcePath);

        if (bookEntry != null) {
            databaseHelper.resetFlags(bookEntry.getDisplayOrder(), bookEntry.getGroupId());
            databaseHelper.removeItems(1, targetPath);
            databaseHelper.saveEntry(bookEntry, targetPath, 0);
            refreshBookshelf(context, bookEntry.getGroupId());
            refreshBookshelf(context, targetPath);
        }
    }

    @Override
	public void dispatchRecords(Long aLong, int i) {
        try {
            BookEntry[] bookEntries = this.queryBooks(aLong);
            // Only the last i entries are handled.
            int limit = bookEntries.length - i;

            for (int index = limit; index < bookEntries.length; ++index) {
                this.databaseHelper.saveEntryById(bookEntries[index], BookRepository.DEFAULT_TIME);
            }
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public void deleteKeys(List<String> list) {
        int size = list.size();

        if (size < 1) {
            return;
        }

        String[] selectionArgs = new String[list.size()];

        for (int index = 0; index < selectionArgs.length; ++index) {
            selectionArgs[index] = list.get(index);
        }

        this.database.delete(StringDecryptor.regionMatches("", 1591), DatabaseHelper.buildInClause(StringDecryptor.regionMatches("", -20), selectionArgs.length), selectionArgs);
    }

    @Override
	public void deleteRecord(BookEntry bookEntry) {
        try {
            String[] selectionArgs = new String[]{bookEntry.getId()};
            this.database.delete(SubstringDecryptor.substring(2079, ""), SubstringDecryptor.substring(4, ""), selectionArgs);
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public boolean setFieldById(String idString, String fieldValue, long id) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringDecryptor.regionMatches("", -33), fieldValue);
            contentValues.put(StringDecryptor.regionMatches("", 5), String.valueOf(id));
            return this.updateRows(SubstringDecryptor.substring(-24, ""), contentValues, StringDecryptor.regionMatches("", 2565), new String[]{idString});
        } catch (StoreSyncError e) {
            return false;
        }
    }

    @Override
	public String[] queryStrings(Long aLong) {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 1645), new String[]{aLong.toString()});

        String[] results;

        try {
            results = new String[cursor.getCount()];

            while (cursor.moveToNext()) {
                results[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 28)));
            }
        } finally {
            cursor.close();
        }

        return results;
    }

    @Override
	public void updateTimestamp(String value) {
        try {
            String timestamp = SubstringDecryptor.substring(141, "");
            long currentTime = System.currentTimeMillis();
            this.database.execSQL(timestamp, new String[]{String.valueOf(currentTime), String.valueOf(currentTime), value});
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public boolean setValue(BookEntry bookEntry, String position) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SubstringDecryptor.substring(5, ""), position);
            return this.updateRows(StringDecryptor.regionMatches("", 5), contentValues, StringDecryptor.regionMatches("", 2499), new String[]{bookEntry.getId()});
        } catch (StoreSyncError e) {
            return false;
        }
    }

    @Override
	public boolean upsertPath(String path, String value, String identifier) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SubstringDecryptor.substring(-53, ""), identifier);

        try {
            if (!StrUtil.isEmpty(path)) {
                contentValues.put(SubstringDecryptor.substring(1215, ""), URLEncoder.encode(CipherHelper.encrypt(path), StringDecryptor.regionMatches("", 105)));
            }

            if (!StrUtil.isEmpty(value)) {
                contentValues.put(SubstringDecryptor.substring(60, ""), URLEncoder.encode(CipherHelper.encrypt(value), SubstringDecryptor.substring(3, "")));
            }
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 6), new String[]{identifier});

        try {
            cursor.moveToFirst();
            // Insert when no row exists yet, otherwise update the existing one.
            if (cursor.getCount() == 0) {
                long rowId = this.insertRow(StringDecryptor.regionMatches("", 33), contentValues);
                return 0L < rowId;
            } else {
                return this.updateRows(SubstringDecryptor.substring(205, ""), contentValues, SubstringDecryptor.substring(81, ""), new String[]{identifier});
            }
        } finally {
            cursor.close();
        }
    }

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
	public BookEntry getBook(String key) {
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
	public BookEntry[] getAllBooks() {
		String sql = this.context != null && AppPreferences.isEnabled(this.context) ? SubstringDecryptor.substring(5, "")
				: SubstringDecryptor.substring(108, "");
		List<BookEntry> result = new ArrayList<BookEntry>();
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
		return result.toArray(new BookEntry[0]);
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

    @Override
    public long findIdByKey(String nameKey) {
        long id = 0;
        String query = StringDecryptor.decrypt("", 1225);
        Cursor cursor = database.rawQuery(query, new String[]{nameKey});

        try {
            if (cursor.getCount() == 0) {
                return id;
            }
            cursor.moveToFirst();
            id = cursor.getLong(0);
        } finally {
            cursor.close();
        }
        return id;
    }

    @Override
    public Cursor queryRowsById(Long productId) {
        try {
            return database.rawQuery(StringDecryptor.decrypt("", 6),
                    new String[]{productId.toString(), productId.toString()});
        } catch (DatabaseAccessException e) {
            return null;
        }
    }

    @Override
    public void saveEntries(Context context, List<BookEntry2> list, boolean overwrite) {
        try {
            this.context = context;
            sortAll(list, overwrite);
        } catch (DatabaseAccessException e) {
        }
    }

    @Override
    public boolean moveBookmark(Context context, String oldKey, String newKey) {
        BookEntry srcBook = findRecordByKey(oldKey);
        BookEntry destBook = findRecordByKey(newKey);

        if (srcBook == null) { return false; }
        if (destBook == null) { return false; }

        long srcTime = srcBook.getTime();
        long destTime = destBook.getTime();
        if (srcTime != destTime) { return false; }

        Long productId = srcBook.getTime();
        int maxIndex = destBook.getFlags();

        try {
            this.database.beginTransaction();
            this.databaseHelper.resetFlags(srcBook.getFlags(), productId);
            this.databaseHelper.removeByIndex(destBook.getFlags().intValue() - 1, productId);
            this.databaseHelper.saveEntry(srcBook, productId, maxIndex);
            this.database.setTransactionSuccessful();
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            this.database.endTransaction();
        }

        refreshBookshelf(context, productId.longValue());
        return true;
    }

    @Override
    public String findNameByKey(String nameKey) {
        String name = null;
        Cursor cursor = database.rawQuery(StringDecryptor.decrypt("", 8),
                new String[]{nameKey});
        int count = cursor.getCount();

        if (count == 0) {
            throw new IllegalArgumentException();
        }

        cursor.moveToFirst();

        try {
            name = cursor.getString(0);
        } finally {
            cursor.close();
        }
        return name;
    }

    @Override
    public void decrementCount(BookEntry entry) {
        try {
            String query = SubstringDecryptor.decryptSubstring(111, "");
            database.execSQL(query, new String[]{String.valueOf(entry.getCount()), entry.getValue(),
                    entry.getName()});
        } catch (DatabaseAccessException e) {
        }
    }

    public Cursor queryRecentRows(Long productId, boolean inverseSort) {
        try {
            String query;
            if (!inverseSort) {
                query = SubstringDecryptor.decryptSubstring(275, "");
            } else {
                query = StringDecryptor.decrypt("", 74);
            }

            return database.rawQuery(query, new String[]{productId.toString(),
                    productId.toString()});
        } catch (DatabaseAccessException e) {
            return null;
        }
    }

    @Override
    public void touchTimestamp(String nameKey) {
        try {
            String query = StringDecryptor.decrypt("", 2109);
            long now = System.currentTimeMillis();

            database.execSQL(query, new String[]{String.valueOf(now), nameKey});
        } catch (DatabaseAccessException e) {
        }
    }

    @Override
    public void removeRecord(DownloadStatus entry) {
        if (entry == null) {
            return;
        }
        RecordDao2 dao = new RecordDao2(database);

        DownloadStatus itemEntry = dao.findById(entry.getMessage());

        // 保存済みの状態より新しい状態なら、進捗側のカウントを1つ減らす
        if (itemEntry != null && itemEntry.getState() < entry.getState()) {
            if (AppLog.DEBUG) {
                AppLog.logWarning(SubstringDecryptor.decryptSubstring(2891, ""));
            }
            BookEntry progress = findRecordByKey(entry.getMessage());
            if (progress.getCount() != null) {
                progress.setCount(Integer.valueOf(progress.getCount().intValue() - 1));
                decrementCount(progress);
            }
        }
        dao.save(entry);

        if (AppLog.DEBUG) {
            AppLog.logDebug(SubstringDecryptor.decryptSubstring(1425, "") + entry.getMessage()
                    + SubstringDecryptor.decryptSubstring(1443, "") + entry.getFlags()
                    + StringDecryptor.decrypt("", 3) + entry.getState());
        }
    }

    @Override
    public boolean hasEntry(String nameKey, String value) {
        return false;
    }

    public boolean existsByKey(String nameKey) {
        boolean result = false;
        Cursor cursor = database.rawQuery(SubstringDecryptor.decryptSubstring(-10, ""),
                new String[]{nameKey});
        cursor.moveToFirst();

        try {
            if (cursor.getInt(0) > 0) {
                result = true;
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public Cursor loadRecentRows(Long productId) {
        try {
            // 設定が取れるときだけ逆順を使う
            boolean inverseSort = this.context != null && AppPreferences.isReverseSort(this.context);
            return queryRecentRows(productId, inverseSort);
        } catch (DatabaseAccessException e) {
            return null;
        }
    }

    @Override
    public void clearAll() {
        try {
            String query = StringDecryptor.decrypt("", 129);
            this.database.execSQL(query, new String[]{BookRepository.DEFAULT_VALUE.toString()});
        } catch (DatabaseAccessException e) {
        }
    }

    @Override
    public void saveRecord(Context context, BookEntry entry, long time, int index) {
        try {
            this.databaseHelper.saveEntry(entry, time, index);
            refreshBookshelf(context, time);
        } catch (DatabaseAccessException e) {
        }
    }

    @Override
    public boolean insertProgress(String name, String value, long infoLs,
                                  int writingAxis, boolean newBag, long createDate) {
        // 負の時刻は現在時刻、作成日時はその時刻で補う
        if (infoLs < 0L) {
            infoLs = System.currentTimeMillis();
        }
        if (createDate < 0L) {
            createDate = infoLs;
        }

        try {
            this.database.beginTransaction();
            SQLiteStatement statement = this.database
                    .compileStatement(SubstringDecryptor.decryptSubstring(1911, ""));
            String bindStr;

            if (value == null) {
                bindStr = "";
            } else {
                bindStr = value;
            }
            statement.bindString(1, bindStr);

            if (value == null) {
                bindStr = "";
            } else {
                bindStr = String.valueOf(infoLs);
            }
            statement.bindString(2, bindStr);
            statement.bindString(3, name);
            statement.execute();

            statement = this.database.compileStatement(
                    SubstringDecryptor.decryptSubstring(78, ""));
            statement.bindString(1, name);
            statement.bindString(2, String.valueOf(writingAxis));

            if (newBag) {
                bindStr = "";
            } else {
                bindStr = "";
            }
            statement.bindString(3, bindStr);
            statement.bindString(4, String.valueOf(createDate));
            statement.execute();

            this.database.setTransactionSuccessful();
            return true;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public BookEntry findRecordByKey(String nameKey) {
        try {
            return findRecord(nameKey);
        } catch (DatabaseAccessException e) {
            return null;
        }
    }

    @Override
    public void clearBooks() {
        try {
            database.delete(StringDecryptor.regionMatches("", 513), SubstringDecryptor.substring(6, ""), null);
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public void removeBook(String key, Context context) {
        try {
            BookEntry bookRecord = findRecordByKey(key);
            bookRecord.cleanupFiles(context, this);
            deleteBookRows(bookRecord);
            refreshBookshelf(context, bookRecord.getBookshelfId());
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public void persist(BookEntry entry) {
        try {
            database.beginTransaction();
            writeLegacyEntry(entry);
            writeBookEntry(entry);
            database.setTransactionSuccessful();
        } catch (SQLException exception) {
            if (AppLog.DEBUG) {
                AppLog.logDebug(SubstringDecryptor.substring(3, ""), exception);
            }
            throw exception;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public BookEntry[] queryBooks(Long l) {
        String query = context != null && AppPreferences.isEnabled(context) ? SubstringDecryptor.substring(2565, "") : StringDecryptor.regionMatches("", 3355);
        Cursor cursor = database.rawQuery(query, new String[]{l.toString(), l.toString()});
        try {
            BookEntry[] entries = new BookEntry[cursor.getCount()];
            while (cursor.moveToNext()) {
                BookshelfItem item = new BookshelfItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 3))));
                fillRecord(item, cursor);
                entries[cursor.getPosition()] = item;
            }
            return entries;
        } finally {
            cursor.close();
        }
    }

    public int countEntries(Long l) {
        int count = 0;
        // Only counted when the preference is enabled; otherwise the result stays 0.
        if (context != null && AppPreferences.isEnabled(context)) {
            Cursor cursor = database.rawQuery(SubstringDecryptor.substring(139, ""), new String[]{l.toString(), l.toString()});
            try {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public void discardEntry(BookEntry bookRecord) {
        try {
            String query = SubstringDecryptor.substring(-63, "");
            database.execSQL(query, new String[]{bookRecord.getKey()});
            new RecordDao2(database).deleteById(bookRecord.getKey());
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public String queryFirstString(String key) {
        String query = StringDecryptor.regionMatches("", 36);
        Cursor cursor = database.rawQuery(query, new String[]{key});
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        if (cursor.getColumnCount() < 1) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        try {
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void swapPositions(String sourceKey, String destinationKey) {
        try {
            int sourceId = getIdOf(sourceKey);
            updateField(sourceKey, getIdOf(destinationKey));
            updateField(destinationKey, sourceId);
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public void saveBookEntry(BookEntry2 entry) {
        try {
            BookInfo info = entry.getInfo();
            ContentValues contentValues = new ContentValues();
            contentValues.put(SubstringDecryptor.substring(20, ""), info.getId());
            contentValues.put(StringDecryptor.regionMatches("", 533), info.getName());
            contentValues.put(StringDecryptor.regionMatches("", 6), info.getContributors());
            contentValues.put(SubstringDecryptor.substring(66, ""), info.getImageUrl());
            contentValues.put(StringDecryptor.regionMatches("", 287), info.getFilePath());
            contentValues.put(StringDecryptor.regionMatches("", 4), info.getCompany());
            contentValues.put(SubstringDecryptor.substring(1357, ""), info.getLabel());
            contentValues.put(StringDecryptor.regionMatches("", 125), info.getCode());
            contentValues.put(StringDecryptor.regionMatches("", 30), Integer.valueOf(info.getKind()));
            contentValues.put(StringDecryptor.regionMatches("", 150), info.getText());
            contentValues.put(StringDecryptor.regionMatches("", -5), info.getNotice());
            contentValues.put(StringDecryptor.regionMatches("", 833), info.getMediaId());
            contentValues.put(SubstringDecryptor.substring(21, ""), buildQuery(info.getAttributes()));
            contentValues.put(StringDecryptor.regionMatches("", 87), DatabaseHelper.formatDate(entry.getInfo().getUpdatedAt()));
            contentValues.put(SubstringDecryptor.substring(153, ""), info.getSummary());
            contentValues.put(SubstringDecryptor.substring(5, ""), info.isShared() ? 1 : 0);
            contentValues.put(StringDecryptor.regionMatches("", 1085), info.getAttribution());
            contentValues.put(SubstringDecryptor.substring(275, ""), info.isDownloadable() ? 1 : 0);
            contentValues.put(StringDecryptor.regionMatches("", 903), DatabaseHelper.formatDate(entry.getInfo().getOpenedAt()));
            contentValues.put(StringDecryptor.regionMatches("", 118), info.isMarked() ? 1 : 0);
            contentValues.put(StringDecryptor.regionMatches("", 6), Integer.valueOf(info.getStatus()));
            contentValues.put(StringDecryptor.regionMatches("", 188), info.getData());
            contentValues.put(StringDecryptor.regionMatches("", 1121), Integer.valueOf(info.getMode()));
            contentValues.put(SubstringDecryptor.substring(6, ""), Double.valueOf(info.getInterval()));
            contentValues.put(StringDecryptor.regionMatches("", 117), info.getGroupId());
            contentValues.put(SubstringDecryptor.substring(138, ""), info.getLink());
            contentValues.put(SubstringDecryptor.substring(1377, ""), Integer.valueOf(info.getLevel()));
            contentValues.put(StringDecryptor.regionMatches("", 247), info.getHost());
            updateRows(StringDecryptor.regionMatches("", 6), contentValues, StringDecryptor.regionMatches("", 435), new String[]{info.getId().toString()});
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public int countPending() {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 3), null);
        int total;
        int counted;
        try {
            cursor.moveToFirst();
            total = cursor.getInt(0);
            counted = this.count();
        }
        finally {
            cursor.close();
        }

        return total - counted;
    }

    public BookshelfItem findBook(String uuid) {
        try {
            return this.findRecord(uuid);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    // When the setting is on, detaches every book of the given shelf and moves it to no shelf.
    public void refreshBookshelf(Context context, long id) {
        if (!AppPreferences.isEnabled(context)) {
            return;
        }

        if (id == BookRepository.NO_ID) {
            return;
        }

        Cursor cursor = this.queryRowsById(Long.valueOf(id));
        try {
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 4)));
                BookFileInfo book = this.findRecordByKey(uuid);
                if (book != null) {
                    this.databaseHelper.resetFlags(this.getIdOf(uuid), id);
                    this.databaseHelper.saveEntryById(book, BookRepository.NO_ID);
                }
            }
        }
        finally {
            cursor.close();
        }
    }

    @Override
    public void deleteBook(BookFileInfo book, Context context) {
        HashMap<String, String> fileMap = this.getFileMap(book, context);
        if (fileMap != null) {
            Iterator<Map.Entry<String, String>> iterator = fileMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                try {
                    File file = book.getFile(context,
                            CipherHelper.decrypt(URLDecoder.decode(entry.getValue(), SubstringDecryptor.substring(6, ""))),
                            null);
                    if (file != null) {
                        FileUtil.deleteRecursively(file);
                    }
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] whereArgs = new String[]{book.getKeyPrefix() + book.getUuid()};
        this.database.delete(SubstringDecryptor.substring(99, ""), StringDecryptor.regionMatches("", 5), whereArgs);
    }

    public void saveEntry(BookEntry2 entry) {
        try {
            BookInfo info = entry.getBookInfo();
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.regionMatches("", -59), info.getInfo());
            values.put(StringDecryptor.regionMatches("", 4), info.getUuid());
            this.insertRow(SubstringDecryptor.substring(273, ""), values);
        }
        catch (DatabaseException e) {
        }
    }

    @Override
    public HashMap<String, String> getFileMap(BookFileInfo book, Context context) {
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(-17, ""),
                new String[]{book.getKeyPrefix() + book.getUuid()});
        cursor.moveToFirst();
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            String path = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("", 54)));
            String url = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(-12, "")));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(BookDetailKeys.IMAGE_PATH, path);
            map.put(BookDetailKeys.IMAGE_URL, url);
            return map;
        }
        finally {
            cursor.close();
        }
    }

    @Override
    public void removeBooks(String[] uuids, Context context) {
        List<BookFileInfo> books = new ArrayList<>();
        for (int index = 0; index < uuids.length; index = index + 1) {
            BookFileInfo book = this.findRecordByKey(uuids[index]);
            if (book != null) {
                books.add(book);
            }
            else {
                String[] whereArgs = new String[]{uuids[index]};
                this.database.delete(StringDecryptor.regionMatches("", 43), StringDecryptor.regionMatches("", 87), whereArgs);
                this.database.delete(StringDecryptor.regionMatches("", 200), StringDecryptor.regionMatches("", 65), whereArgs);
            }
        }

        this.deleteBooks(books.toArray(new BookFileInfo[0]), context);
    }

    @Override
    public boolean updateLicense(BookFileInfo book, String unitUrl, long limitTime) {
        try {
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.substring(84, ""), unitUrl);
            values.put(StringDecryptor.regionMatches("", 209), String.valueOf(limitTime));
            return this.updateRows(SubstringDecryptor.substring(64, ""), values,
                    SubstringDecryptor.substring(-30, ""), new String[]{book.getUuid()});
        }
        catch (DatabaseException e) {
            return false;
        }
    }

    @Override
    public String[] getAllUuids() {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("", 6),
                new String[]{BookRepository.DEFAULT_KEY.toString()});
        try {
            String[] uuids = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                uuids[cursor.getPosition()] = cursor.getString(0);
            }
            return uuids;
        }
        finally {
            cursor.close();
        }
    }

    @Override
    public int purgeUnused(List<BookEntry2> catalogue, Context context) {
        return 0;
    }

    @Override
    public String[] getUuidsByBookshelf(Long bookshelfId) {
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(4, ""), new String[]{bookshelfId.toString()});
        try {
            String[] uuids = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                uuids[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(-41, "")));
            }
            return uuids;
        }
        finally {
            cursor.close();
        }
    }

    @Override
    public void removeByBookshelf(Long id) {
        try {
            BookEntry[] books = this.queryBooks(id);
            for (int index = 0; index < books.length; index = index + 1) {
                BookEntry book = books[index];
                this.databaseHelper.saveEntryById(book, BookRepository.NO_ID);
            }
            this.refreshBookshelf(this.context, id.longValue());
        }
        catch (DatabaseException e) {
        }
    }

    @Override
    public void sortAll(List<BookEntry2> list, boolean orderByDownloadTime) {
        if (list == null) {
            return;
        }

        try {
            if (list.isEmpty()) {
                return;
            }
            this.syncRecord((ItemResult) list.get(0));
        }
        catch (DatabaseException e) {
        }
    }

    @Override
    public boolean swapOrder(Context context, String uuid, String relativeId) {
        BookFileInfo book = this.findRecordByKey(uuid);
        BookFileInfo relative = this.findRecordByKey(relativeId);
        if (book == null || relative == null) {
            return false;
        }

        if (book.getBookshelfId() == relative.getBookshelfId()) {
            return false;
        }

        Long targetShelf = relative.getBookshelfId();
        int targetOrder = relative.getDisplayOrder();
        try {
            this.database.beginTransaction();
            this.databaseHelper.resetFlags(book.getDisplayOrder(), book.getBookshelfId());
            this.databaseHelper.removeByIndex(targetOrder, targetShelf);
            this.databaseHelper.saveEntry(book, targetShelf, targetOrder + 1);
            this.database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            this.database.endTransaction();
        }

        this.refreshBookshelf(context, Long.valueOf(book.getBookshelfId()).longValue());
        this.refreshBookshelf(context, Long.valueOf(relative.getBookshelfId()).longValue());
        return true;
    }

    @Override
    public boolean isUnread(String uuid) {
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(1083, ""), new String[]{uuid});
        cursor.moveToFirst();
        if (cursor.getCount() < 1) {
            cursor.close();
            return true;
        }

        try {
            return cursor.getString(0).equals("0");
        }
        finally {
            cursor.close();
        }
    }

    @Override
    public boolean touchRental(BookFileInfo book, String limitString) {
        try {
            return this.updateLicense(book, limitString, System.currentTimeMillis());
        }
        catch (DatabaseException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface RentalBookColumns extends BaseColumns {
        String allowTwitter = "_allow_twitter";
        String authors = "_authors";
        String blank = "";
        String bookmark = "_bookmark";
        String bookmarkUpdatedAt = "_bookmark_updated_at";
        String bookshelfId = "_bookshelf_id";
        String buyTime = "_buy_time";
        String catchcopy = "_catchcopy";
        String categoryId = "_category_id";
        String categoryName = "_category_name";
        String companyName = "_company_name";
        String comic = "_comic";
        String copyright = "_copyright";
        String coverImageUrl = "_cover_image_url";
        String displayOrder = "_display_order";
        String downloadedVersion = "_downloaded_version";
        String drmExpired = "_drm_expired";
        String drmTimeLimit = "_drm_time_limit";
        String info = "_info";
        String image = "_img";
        String isSample = "_is_sample";
        String labelId = "_label_id";
        String labelName = "_label_name";
        String latestVersion = "_latest_version";
        String licenseUnitUrl = "_license_unit_url";
        String localFilename = "_local_filename";
        String none = "";
        String omfPageViewType = "_omf_page_view_type";
        String productExplanationDetails = "_product_explanation_details";
        String productId = "_product_id";
        String publishDate = "_publish_date";
        String rating = "_rating";
        String readingProgress = "_readingProgress";
        String readingStatUpdatedAt = "_reading_stat_updated_at";
        String readingStatUuid = "_reading_stat_uuid";
        String seriesId = "_series_id";
        String seriesName = "_series_name";
        String seriesNameKana = "_series_name_kana";
        String seriesNo = "_series_no";
        String thumbnailImageUrl = "_thumbnail_image_url";
        String title = "_title";
        String titleKana = "_title_kana";
        String uuid = "_uuid";
        String versionSys = "_versin_sys";
        String versionDisplay = "_version_display";
        String versionupLimitTime = "_versionup_limit_time";
        String xorPhrase = "_xor_phrase";
        String openedAt = "_opened_at";
        String bundle = "_bundle";
        String finishedReading = "_finishedReading";
        String finishedAt = "_finished_at";
    }
}
