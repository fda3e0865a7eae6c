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

    public BookDatabase(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
        this.databaseHelper = new ReadingStateStore(database);
    }

    public BookDatabase(SQLiteDatabase database) {
        this.database = database;
        this.databaseHelper = new ReadingStateStore(database);
    }

    private final void removeEntry(BookEntry entry) {
        try {
            this.databaseHelper.saveState(entry.getBookKey(), entry.getId());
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
            values.put(SubstringDecryptor.substring(39, ""), info.getPublishDate());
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
            values.put(SubstringDecryptor.substring(3, ""), encodeValue(entry.getFileNames()));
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
            values.put(StringDecryptor.regionMatches("", 4), entry.getTags());
            values.put(SubstringDecryptor.substring(28, ""), entry.getNote());
            insertRow(StringDecryptor.regionMatches("", 55), values);
        } catch (StoreSyncError e) {
        }
    }
}
