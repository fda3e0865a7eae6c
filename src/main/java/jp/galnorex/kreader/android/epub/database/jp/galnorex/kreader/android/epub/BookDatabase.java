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
            this.database.delete(SubstringDecryptor.substring(1519, "=5?&28\n?9>6"),
                    SubstringDecryptor.substring(4, "[psnl)7+3"), whereArgs);
            this.database.delete(StringDecryptor.regionMatches("akjmtWeehma", 3),
                    StringDecryptor.regionMatches("\\qpoc(4*4", 3), whereArgs);
        } catch (StoreSyncError e) {
        }
    }

    private final void insertBookInfo(BookEntry2 entry) {
        try {
            BookInfo info = entry.getInfo();
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.substring(2209, "^wvma"), info.getUuid());
            values.put(StringDecryptor.regionMatches("Zrn|eo", 5), info.getTitle());
            values.put(SubstringDecryptor.substring(5, "Zrn|eoTgl`n"), info.getTitleKana());
            values.put(StringDecryptor.regionMatches("\u0004?2.&2(%+0", 91), info.getCopyright());
            values.put(SubstringDecryptor.substring(6, "Ydg\u007foySdcnwtMffy"), info.getCoverImageUrl());
            values.put(SubstringDecryptor.substring(5, "Zro}dhemdbPy|stqJcet"), info.getThumbnailImageUrl());
            values.put(SubstringDecryptor.substring(39, "Xx|hge~fPtpfv"), DatabaseHelper.toTimestamp(info.getPublishDate()));
            values.put(StringDecryptor.regionMatches("OsgjKa\u007fz}", 176), info.getBuyTime());
            values.put(StringDecryptor.regionMatches("\u0014:(<<9?\r -&", 75), Integer.valueOf(info.getVersionSys()));
            values.put(SubstringDecryptor.substring(5, "Ztf|`dl"), info.getRating());
            values.put(SubstringDecryptor.substring(3, "\\w`tnmzUbh"), info.getSeriesId());
            values.put(StringDecryptor.regionMatches("YkikogSdj", 6), info.getLabelId());
            values.put(StringDecryptor.regionMatches("[coiazbnhRo{", 4),
                    DatabaseHelper.toEpochMillis(DateFormatUtils.parseDateDefault(entry.getDateString())));
            values.put(StringDecryptor.regionMatches("[uthl|i\u007fShv\u007f|p|r`|yyG}\u007fo}trl", 132), buildQuery(info.getProductExplanation()));
            values.put(SubstringDecryptor.substring(3, "\\gdrd`je{u"), DatabaseHelper.toTimestamp(info.getCatchcopy()));
            values.put(StringDecryptor.regionMatches("\\gjkwigsTblcj", 3), info.getCompanyName());
            values.put(StringDecryptor.regionMatches("[atjWlr{e\u007fkk", 4), Integer.valueOf(info.isRented() ? 1 : 0));
            values.put(SubstringDecryptor.substring(28, "Ctpyo"), info.getExtraInfo());
            values.put(StringDecryptor.regionMatches("WhfgczQ{gxfgqg", -88), Integer.valueOf(info.isAllowTwitter() ? 1 : 0));
            values.put(StringDecryptor.regionMatches("YczdU\u007fe`kP|x\u007fz`", 6), DatabaseHelper.toTimestamp(info.getDrmTimeLimit()));
            values.put(StringDecryptor.regionMatches("\\mvYtidzgi", 3), Integer.valueOf(info.isSample() ? 1 : 0));
            values.put(StringDecryptor.regionMatches("Ps~\u007fzw", 15), Integer.valueOf(info.getStatus()));
            values.put(SubstringDecryptor.substring(6, "Yqm{ybccQkybb\u007ful"), info.getVersionDisplay());
            values.put(SubstringDecryptor.substring(147, "LxtbrkmEmyomvoo"), Integer.valueOf(info.getLatestVersion()));
            values.put(StringDecryptor.regionMatches("Zdrfmfn", 5), Double.valueOf(info.getPrice()));
            values.put(StringDecryptor.regionMatches("Gusxysmz\u001f4,*0\u001a35$", -72), info.getLicenseUnitUrl());
            values.put(StringDecryptor.regionMatches("\u0016+>8%!=#", 105), info.getAuthors());
            values.put(StringDecryptor.regionMatches("\u001c2 44!&$><\u0012\"&=8&\u000c <;2", 99), Integer.valueOf(info.getVersionupLimitTime()));
            values.put(SubstringDecryptor.substring(52, "Kfseq|iDr|sz"), info.getTitleFull());
            insertRow(SubstringDecryptor.substring(18, "`vzaw{Gpt}s"), values);
            return;
        } catch (StoreSyncError e) {
        }
    }

    public static String[] splitValues(String value) {
        try {
            return value.split(SubstringDecryptor.substring(5, ")"));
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
            values.put(StringDecryptor.regionMatches("[psnl", 4), entry.getKey().getValue());
            values.put(StringDecryptor.regionMatches("\\fjil{aogjRgk", 163), Integer.valueOf(BookRepository.DEFAULT_STATE.intValue()));
            values.put(SubstringDecryptor.substring(6, "YcazzgmtQ`buwa"), Integer.valueOf(status));
            insertRow(StringDecryptor.regionMatches("icbe|O}}puy", 43), values);
        } catch (StoreSyncError e) {}
    }

    private boolean updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int rows = database.updateWithOnConflict(table, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_ROLLBACK);
        return rows > 0;
    }

    public BookshelfItem findRecord(String id) {
        Cursor cursor = database.rawQuery(SubstringDecryptor.substring(155, "HYQ[\\T!k-.)&k&Vhdcf}gu}tL}q:7t7E\u007funns!8\u001d,6!#5di9e\u00137! ;47#1'\u0009\"-0>w|.p\u0000:.-(! 6\":\u00169?#?/(5}r z\n,872?>,8,\u0000sucwa)&u&VxnmigawA`|sgsdk5:i2BxvnhqkaaTbimcek!.}>N`vuq\u007fy\u007fFio}iAj0%#7!!\u0019&<ej\u0002\n\u0003\u001b\u0003\u001cy;}\u000b%$8<,9/\u00038&/, ,\"0,))\u0017-/?-$\"<|qut}u\u0017\u0004x\u0006*)39+<t^g{tigii}cdbRjjdp{\u007fg96^^WOWP5w1_mm`eiYaaeoem`k#06p|{~I08ef;u3Aj5(&jd\u0004\u0015g\u0017%%(-!\u0011)9=7=583w\u001e\u000b\u0015\u0016|/;14 .\u001c-+ (h\u0008\u0019k%m\u0002\n\u0016\u0005r\u001c\u0001\u0001\u0013\u0005x\u0013\u0015\u0012\u0012}<0ojq\\hjefd)KX,a.@^1{=K`c~|9';p3Ajuhf#H@@S(F__I_.E_X\\3FPXCYUEASR>^\u0013a1c\u000b\u000bf.f\u0016?>%)nrp\"|\u000c.:9<=<*>.\u0002+*)%b\u000f\u0001\u0003\u0012g\u0007\u001c\u001e\u000e\u001em\u0004\u0000\u0019\u001fr!142>6>\u0005((<*\u007fAR\"q$JH'a'U~ydj/-1`=Kgsv|pt|Cnj~t^wvma&P@LXN,d Ped{w4(6("), new String[]{id});
        try {
            if (cursor.getCount() == 0) {
                throw new IllegalArgumentException();
            }
            cursor.moveToFirst();
            BookshelfItem item = new BookshelfItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Yr}`n", 6))));
            fillRecord(item, cursor);
            return item;
        } finally {
            cursor.close();
        }
    }

    // Copies the cursor's current row into the entry.
    private void fillRecord(BookEntry entry, Cursor cursor) {
        try {
            entry.setUuid(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Yr}`n", 6))));
            entry.setTitle(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(223, "\u00004(6/!"))));
            entry.setBookId(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("Gp~", 56))));
            entry.setFileName(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(39, "Xdfij`Rhf|t|ryp"))));
            entry.setAuthors(DatabaseHelper.getStringList(cursor, SubstringDecryptor.substring(3, "\\eprog{y")));
            entry.setGenres(DatabaseHelper.getStringList(cursor, SubstringDecryptor.substring(166, "Ydi}olc\u007fwP~p\u007fv")));
            entry.setSortOrder(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("Lp|egtxcDsozz2", 51))));
            entry.setPublisher(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(14, "Ql\u007f|brzlIyyt\u007f"))));
            entry.setPublishDate(DatabaseHelper.getDate(cursor, SubstringDecryptor.substring(122, "\u0005+)?26si]geqc")));
            entry.setDownloadDate(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("HzlcDhtsz", -73)));
            entry.setChecksum(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\\|jtXxaxj\u007fh", 3))));
            entry.setDescription(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(645, "Zoinf"))));
            entry.setImageUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Lwz`rjFsv}z{@usn", 403))));
            entry.setBookCode(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(133, "Zvugm\u007fhxRgk"))));
            entry.setLanguages(DatabaseHelper.getStringList(cursor, StringDecryptor.regionMatches("\\hddbdVdjah", 3)));
            entry.setDescription(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\u00016ngm", -2))));
            entry.setMimeType(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("@),%", 2623))));
            entry.setExpireDate(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("Bzmm^vji`Ykadc\u007f", 29)));
            entry.setCategories(splitValues(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(208, "\u000f! <0 5#\u0007<\"+0<0>4(--\u001b!#3) &8")))));
            entry.setSubtitle(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Cn{midq\\jdkbWbkem", 28))));
            entry.setLanguage(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("A|/1;1-\".3", -66))));
            entry.setSubjects(DatabaseHelper.getStringList(cursor, StringDecryptor.regionMatches("PspfvszdnGw{vy", 1935)));
            entry.setFavorite(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(6, "Yfdee|Syyfdewa"))) != 0);
            entry.setVolume(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(8, "Wzoyeh}P~~"))));
            entry.setReadPosition(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("\n$29=35;\r,0gsgpw", 117))));
            entry.setSortKey(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\u0004(4*3%\u001e)\"*$", -37))));
            entry.setEtag(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(6, "Yqm{ybccQkybb\u007ful"))));
            entry.setLoaned(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(3, "\\`wkXmqzb~hj"))) != 0);
            entry.setSeriesName(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("R}jbxw`K{wz}", 45))));
            entry.setLocked(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("^knc", 2337))) != 0);
            entry.setArchived(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(-90, "Ynen"))) != 0);
            entry.setTagList(DatabaseHelper.getStringList(cursor, StringDecryptor.regionMatches("YkikogSdj", 6)));
            entry.setSynced(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("Te`i", 651))) != 0);
            entry.setLastOpened(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("YhxldnhRo{", 6)));
            entry.setStoragePath(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(12, "S\u007fkntx|tKfbvlFonuy"))));
            entry.setModifiedDate(DatabaseHelper.getDate(cursor, SubstringDecryptor.substring(14, "Qyucaz{{cgGusvuiAkilg")));
            entry.setProgress(DatabaseHelper.getDouble(cursor, StringDecryptor.regionMatches("Zjf|ly\u007fS{k}cx}}", 5)));
            entry.setSummary(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Zoinf", 901))));
            entry.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Bjwul`meljXadkliR{}|", 29))));
            entry.setAddedDate(DatabaseHelper.getDate(cursor, StringDecryptor.regionMatches("E}uswlhdf\\eq", 26)));
            entry.setFolderPath(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(6, "YkikogScobu"))));

            String stateMessage = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Vpdcfkj`t`La`\u007fs", 9)));
            if (stateMessage != null) {
                DownloadStatus state = new DownloadStatus();
                state.setMessage(stateMessage);
                state.setFlags(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(3, "\\~jilmlzn~R}{\u007fcstq"))));
                state.setState(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("Xrfe`ih~jbNaguas", 1927))));
                entry.setRecordState(state);
            }

            int rating = cursor.isNull(cursor.getColumnIndex(StringDecryptor.regionMatches("\u0013?/;9?5", 108)))
                    ? -1
                    : cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("Yui}cek", 6)));
            entry.setRating(rating);
            entry.setDeleted(cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(15, "Pvx|zg}ssJ|{\u007fusy")))
                    ? false
                    : (cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("\u0016,\"\"$='55\u0000651?9?", 1353))) != 0));

            long lastModified = cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(1537, "^pfeaoioVy\u007fmyQz`usgqqIvl")))
                    ? 0L
                    : cursor.getLong(cursor.getColumnIndex(SubstringDecryptor.substring(-8, "\u0007+?:8408_rvbpZswlh~nhRo{")));
            entry.setLastModified(lastModified);
        } catch (StoreSyncError e) {}
    }

    public static String joinKeys(String[] keys) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                builder.append(SubstringDecryptor.substring(-61, "o"));
            }
            builder.append(keys[i]);
        }
        return builder.toString();
    }

    private void executeStatementsInTransaction() {
        try {
            database.beginTransaction();
            database.compileStatement(SubstringDecryptor.substring(189, "Y[S\u0005\u0015\u0007c\u0002\u0017\u0009\nh;/*($ (\u000f\"&2 u\u0001\u001f\u001d\u000b\u001f{\u0003/;>$(,$\u001b62&<\u0016?>%)n\u0006\u001eqz\u0000\u0011\u0019\u0013\u0014\u000cy\u0005.)4:\u007fFSMN$wci|hfTech`9")).execute();
            database.compileStatement(StringDecryptor.regionMatches("\u0014\u0012\u0007\u0005\u0011\u0003g:,$?-!\u0011&>7=s\u0007\u0010\u0002w\u0007;5470?-+a\u007fc\n\u0010\n\u000bdi\u0015)#\"%\"1#9\u000c!%26,<>\u0004=)~b OWOH", 193)).execute();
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
                    this.database.delete(StringDecryptor.regionMatches("+?5(<2\u0000iodl",
                            2809), StringDecryptor.regionMatches("Yr}`n+1-1",
                            6), array2);
                    this.database.delete(StringDecryptor.regionMatches("\u007fqpkr]okfgk",
                            925), StringDecryptor.regionMatches("\u0012;:95rntj",
                            77), array2);
                    final SQLiteStatement compileStatement = this.database.compileStatement(StringDecryptor.regionMatches("\u0003\r\u0005\u000f\u001f\u0009m\u0008\u001d\u001f\u001cr!142>6>\u0005((<*\u007f\u0017\u0009\u0007\u0011\u0001e\u00195-(.\"\"*\u0011<$0&\u000c! ?3xdzd",
                            71));
                    compileStatement.bindString(1, book.getKey());
                    compileStatement.execute();
                    final SQLiteStatement compileStatement2 = this.database.compileStatement(SubstringDecryptor.substring(3355, "_YQ[KE!DQKH&UMG^J@RT@_1E[QGS7Gcutwx{o%3\u001d61,\"guiu"));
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
            final SQLiteStatement compileStatement = this.database.compileStatement(StringDecryptor.regionMatches("X^KQEW3fpxcyuErr{q?\u0013\u0004\u0016c\u001b*6\"&,.\u0014-9nrpnr\u0004\u001c\u0010\u0004\u0012x\u0006/.59~b`~",
                    45));
            compileStatement.bindString(1, String.valueOf(i2));
            compileStatement.bindString(2, s);
            compileStatement.execute();
            final SQLiteStatement compileStatement2 = this.database.compileStatement(StringDecryptor.regionMatches("LHTM[^+C_.]UA^RWP6^VMU;nx\u007f{ioe\\wqgs(!Uyiljf~vM``tbHmls\u007f0=Am% &**\"\u00165'.8.?>bo\u000f7;==&>2<\u000b?:8408la\u001d1!$\".&.\u001588,:\u0010%!62 02\u00089-s{\n\u001c\u0012\nER\"+;)&8$)5',2'",
                    5));
            compileStatement2.bindString(1, s);
            compileStatement2.bindString(2, String.valueOf(i));
            compileStatement2.bindString(3, b ? "1" : "0");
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
                return queryByIdWithContext.getInt(queryByIdWithContext.getColumnIndex(StringDecryptor.regionMatches("Thd}\u007f|pkL{grrj",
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
            return this.database.rawQuery(StringDecryptor.regionMatches("\u0018\u0009\u0001\u000b\u000c\u0004q;}~yv;v\u00068436-7%-$\u001c-!jg$g\u0015/%>>#1(\r<&13%ty)u\u0003'10kdgsawYr}`n',~ Pj~}xqpfrjFioso\u007fxe-\"p*Z|hgbon|h|Pcesgq96e6Fh~}ywq'\u00110,#7#4;ej9b\u0012(&>8!;11\u000429=35;q~-n\u001e0&%!/)/\u00169?-9\u0011: 53'11\u00096,uz\u0012\u001a\u0013\u000b\u0013L)k-[uthl|i\u007fShv\u007f|p|r`|yyG}\u007fo}trl,!%$-%GT(Vzyci{ldNwkdywyymstrBzz4 +/7if\u000e\u000e\u0007\u001f\u0007\u0000e'a\u000f==059\u0009115?5=0;s`f ,+.\u0019`h56k%c\u0011:%86zt\u0014\u0005w\u0007558=1\u00019imgmehc'N[EF,\u007fkadp~L}{px8XI;u=RZFU\"LQQCU(CEBB-l`\u007fzaLxzuvt9[H<q>P\u000ea+m\u001b03.,iwk c\u0011:%86s\u0018\u0010\u0010\u0003x\u0016\u000f\u000f\u0019\u000f~\u0015\u000f\u0008\u000cc\u0016\u0000\u0008\u0013\u0009\u0005\u0015\u0011\u0003\u0002n\u000e\u0003q!s\u001b\u001bv>v\u0006/.59~b r,\\~jilmlzn~R{zyu2_QSB7WLN^N=TPIO\"qadbnfnUxxlz/QB2a4ZX7q7Enitz?}a0m\u001b7#&, $,\u0013>:.$\u000e'&=1v\u0018\n\u001d\u001f\u0009|\u001f\u0007\u007f)o\u001d* ",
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
                "PAICD\\) +J_AB0cw}`tzH~pv~o=IWESG#[psnl)7+3"), new String[]{bookFileInfo.getKeyPrefix() + bookFileInfo.getKey()});
        rawQuery.moveToFirst();
        try {
            if (rawQuery.getCount() != 0) {
                final String string = rawQuery.getString(rawQuery.getColumnIndex(SubstringDecryptor.substring(30, "Ayimg\\jdkb")));
                final String string2 = rawQuery.getString(rawQuery.getColumnIndex(StringDecryptor.regionMatches("Zc\u007f|{kTjdbjO\u007fs~q",
                        5)));
                final HashMap<String, File> hashMap = new HashMap<String, File>();
                final String m = bookFileInfo.getLocalPath(context);
                if (!StringUtils.isEmpty(m)) {
                    try {
                        if (!StringUtils.isEmpty(string)) {
                            hashMap.put(BookDetailKeys.PRIMARY_FILE, new File(m + "" + BookFileDownloader.cacheFileName + "" + CipherHelper.toFileName(URLDecoder.decode(string, StringDecryptor.regionMatches("bl\u007f7#",
                                    55)))));
                        }
                        if (!StringUtils.isEmpty(string2)) {
                            hashMap.put(BookDetailKeys.SECONDARY_FILE, new File(m + "" + BookFileDownloader.cacheFileName + "" + CipherHelper.toFileName(URLDecoder.decode(string2, SubstringDecryptor.substring(4, "qq`*0")))));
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
            this.database.execSQL(StringDecryptor.regionMatches("PVCI]O+nbadcN~|wtz7K\\N;Cywl0-#:\u001b*4#-;jvlrn\u0018\u0018\u0014\u0000\u0016t\n#\"1=zf|b",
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
            final SQLiteStatement compileStatement = this.database.compileStatement(StringDecryptor.regionMatches("BH][OY=lznuco[lhag)YNX-Qm\u007f~y~ug}7%9%7<B|p/*/\"6.\u001928-+?))\u0011.$qosku\u0001\u001f\u001d\u000b\u001f{\u0003(+6$a\u007fc{",
                    663));
            compileStatement.bindString(1, "");
            compileStatement.bindString(2, String.valueOf(0));
            compileStatement.bindString(3, s);
            compileStatement.execute();
            final SQLiteStatement compileStatement2 = this.database.compileStatement(StringDecryptor.regionMatches("\u0000\u0000\n\u0002\u001c\u000cj\r\u001e\u0002\u0003o\"437=;1\u0008+-;/|\n\u0016\u001aRD\"\\v`gcagmT\u007fyo{Odgzp5+7'",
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
        this.database.execSQL(SubstringDecryptor.substring(220, "\u0009\r\u001a\u001e\u0014\u0004b1!+2&$\u0016#%*\"n\u001c\u0015\u0005r\u000c0:!946;?99\u0001)esqjkk&:(") + (b ? 1 : 0) + StringDecryptor.regionMatches("q\u0005\u001b\u0011\u0007\u0013",
                2257) + SubstringDecryptor.substring(-113, "/Odgzp") + SubstringDecryptor.substring(13, "-3//"), new String[]{id});
    }

    @Override
    public boolean hasRow(final String str) {
        final Cursor rawQuery = this.database.rawQuery(StringDecryptor.regionMatches("\u001c\u0015\u001d\u0017\u0010\u0000u\u0015\u0018\r\u0017\u000esvt~\u0019RNO#v`hsieUbbka/GYWAQ5Ibmp~;!=!",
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
        final Cursor rawQuery = this.database.rawQuery(StringDecryptor.regionMatches("FS[]ZN;_RKQT)(*$CTHE)xnbyocOuwgu|z7OQ_IY=Aj5(&cyey",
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
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(54, "ERT\\YO<YWL\u0014\u0008\u000c\u0000\u0010e*i\u0017+%$'>&*<7\r:0u\u0010\u0005\u0017\u0014z9325,\u001f-- %)f\u0006\u001bi&k\u0005\u0003\u0000\n\u0002q\u0018\u001c\u001d\u001bv%=7.:0\u000271fn\"BW%o'GG*g\"R{zyu2.4|8Hmls\u007f"), null);

        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("\\fjil{aogjRgk", 3))));
            }
        } finally {
            cursor.close();
        }

        return ids;
    }

    @Override
	public int countPending(Long aLong) {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("\u0009\u001e\u0010\u0018\u001d\u000b BMVJQ.-!)LYC@.}u\u007ffrxJ\u007fy~v:ZO=w?IOLFV%LHAG*#_HBJSE2La`\u007fs49E\u007funns!8\u001d,6!#5di\u0015)#\"%<84>5\u000b<2w\u001e\u000b\u0015\u0016|?10+2\u001d/+&'+h\u001e\u0002\u000e\u001e\u0008n\u00102>=8'=3;>\u00063?|`~` TLJKK&FDE*XIAKLD1Mfa|r;8F~romr~y^mq``t+(Vhdcf}gu}tL}q6QJVW;nxpk!-\u001d!+*-4\u0017%%(-!n\u0018\u0018\u0014\u0000\u0016t\n4872)3918\u0000)%b~dzog\u0009\u001aj'l\u0002\u0000o9\u007f\r&!<2wey6u\u0003(+6d", -6), new String[]{aLong.toString(), aLong.toString()});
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
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(39, "TMEOHX-Q}upvzzrIdlxnDimz~4$&\u001c%1f\u0001\u001a\u0006\u0007k>(/+9?5\u000c'!7#x\u000e\u0012\u001e\u000e\u0018~\u00002$#'-+!\u0018;=+?\u00138;&4qosk"), new String[]{value});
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

        this.database.delete(StringDecryptor.regionMatches("e}wnzpBwq&.", 1591), DatabaseHelper.buildInClause(StringDecryptor.regionMatches("\u00138;&4", -20), selectionArgs.length), selectionArgs);
    }

    @Override
	public void deleteRecord(BookEntry bookEntry) {
        try {
            String[] selectionArgs = new String[]{bookEntry.getId()};
            this.database.delete(SubstringDecryptor.substring(2079, "me`fjjbYt|h~"), SubstringDecryptor.substring(4, "[wcfl`dlS~zndNgf}q6*8&"), selectionArgs);
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public boolean setFieldById(String idString, String fieldValue, long id) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(StringDecryptor.regionMatches("\u0000\".-()$4,", -33), fieldValue);
            contentValues.put(StringDecryptor.regionMatches("Zdhgbgj~fQz`usgqqIvl", 5), String.valueOf(id));
            return this.updateRows(SubstringDecryptor.substring(-24, ":,$?-!\u0011&>7="), contentValues, StringDecryptor.regionMatches("Zsram*6,2", 2565), new String[]{idString});
        } catch (StoreSyncError e) {
            return false;
        }
    }

    @Override
	public String[] queryStrings(Long aLong) {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("\u001e\u000b\u0003\u0015\u0012\u0006s8{\u0009\"-0>{\u001a\u000f\u0011\u0012 cmlovYkgjkg,L]/|1[]ZPD7RVSU<o{qt`n\\mk`h(HY+e-AA0}<La`\u007fs8$:r2Bkj)%b\u0014\u000c\u0000\u0014\u0002h%d\u0014.\"!$#97?2\n?3xdzd|\u0012\u000c\u001b\u0005\u0013b\u0001\u001de*i\u0017-#8<!/6\u000f> 71'", 1645), new String[]{aLong.toString()});

        String[] results;

        try {
            results = new String[cursor.getCount()];

            while (cursor.moveToNext()) {
                results[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Chkvd", 28)));
            }
        } finally {
            cursor.close();
        }

        return results;
    }

    @Override
	public void updateTimestamp(String value) {
        try {
            String timestamp = SubstringDecryptor.substring(141, "X^KQEW3fpxcyuErr{q?SDV#[jvbflnTmy.20.>3Kgsv|pt|Cnj~4\u001e73 $2\",\u0016+?lpnpp\u0006\u001a\u0016\u0006\u0010v\u0008-,3?|`~`");
            long currentTime = System.currentTimeMillis();
            this.database.execSQL(timestamp, new String[]{String.valueOf(currentTime), String.valueOf(currentTime), value});
        } catch (StoreSyncError ignored) {
        }
    }

    @Override
	public boolean setValue(BookEntry bookEntry, String position) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SubstringDecryptor.substring(5, "ZjhkhfTjdbj~p\u007fv"), position);
            return this.updateRows(StringDecryptor.regionMatches("wci|hfTech`", 5), contentValues, StringDecryptor.regionMatches("\u001c10/#htjt", 2499), new String[]{bookEntry.getId()});
        } catch (StoreSyncError e) {
            return false;
        }
    }

    @Override
	public boolean upsertPath(String path, String value, String identifier) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SubstringDecryptor.substring(-53, "\u001498'+"), identifier);

        try {
            if (!StrUtil.isEmpty(path)) {
                contentValues.put(SubstringDecryptor.substring(1215, "@&(.&\u001b+'*-"), URLEncoder.encode(CipherHelper.encrypt(path), StringDecryptor.regionMatches("<>-au", 105)));
            }

            if (!StrUtil.isEmpty(value)) {
                contentValues.put(SubstringDecryptor.substring(60, "Cxfk2 \u001d%-)#\u0018&('."), URLEncoder.encode(CipherHelper.encrypt(value), SubstringDecryptor.substring(3, "vpc+?")));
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

        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("UBDLI_,'.IB^_3fpxcyuE}uq{l VJFV@&X}|co,0.0", 6), new String[]{identifier});

        try {
            cursor.moveToFirst();
            // Insert when no row exists yet, otherwise update the existing one.
            if (cursor.getCount() == 0) {
                long rowId = this.insertRow(StringDecryptor.regionMatches("sgmpdjXn`fn\u007f", 33), contentValues);
                return 0L < rowId;
            } else {
                return this.updateRows(SubstringDecryptor.substring(205, "?+!$0>\u000c2<:2+"), contentValues, SubstringDecryptor.substring(81, "\u000e'&=1vjxf"), new String[]{identifier});
            }
        } finally {
            cursor.close();
        }
    }

	@Override
	public HashMap<String, String> getBookValues(BookFileInfo book, Context context) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("\u001e\u000b\u0003\u0015\u0012\u0006s~u\u0010\u0005\u0017\u0014z)93*>l^djh`u'_AOYI-Qzexv3)5)", -19),
				new String[] { book.getKeyPrefix() + book.getKey() });
		cursor.moveToFirst();
		try {
			if (cursor.getCount() == 0) {
				return null;
			}
			String filePath = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("YaaeoTblcj", 6)));
			String extraFilePath = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\u001c!=25)\u0016,\" (\u0011!1<7", 99)));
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
		} catch (IllegalArgumentException e) {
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
			SQLiteStatement c = database.compileStatement(SubstringDecryptor.substring(5, "PVCI]O+~h`{q}Mzzsy7K\\N;C\u007fqpklcqo%;'7%*Tnbad}p`xK`fsym\u007f\u007fC|j?}a}c\u0013\r\u0003\u0015\ri\u0015>9$*omqm"));
			c.bindString(1, time == null ? "" : time);
			c.bindString(2, time == null ? "" : String.valueOf(pageTurnCount));
			c.bindString(3, book.getKey());
			c.execute();
			c = database.compileStatement(SubstringDecryptor.substring(3591, "NFZOYX-A]0CWCXTUR8PTOS=lzaekmcZusi}*#S\u007fkntx|tKfbvlFonuy2?\u001f3'\" ,( \u0018;%,>(=<|q\r5=;?$0<>\u00099<:6.&nc\u001b7#&, $,\u0013>:.$\u000e'#04\"2<\u0006;/u}\u0008\u001eLTGP$-9+(6&+3!.09"));
			c.bindString(1, book.getKey());
			c.bindString(2, String.valueOf(readedCharCount));
			c.bindString(3, isFinished ? "1" : "0");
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
			cv.put(SubstringDecryptor.substring(585, "\u0016%&*\u0012>.74\r%=0!\u0008, *>"), type.toString());
			return updateRows(StringDecryptor.regionMatches("h~ri\u007fs\u001f(,%+", -70), cv, StringDecryptor.regionMatches("Ngf}q6*8&", 17), new String[] { bookId });
		} catch (StoreSyncError e) {
			return false;
		}
	}

	@Override
	public BookEntry[] getAllBooks() {
		String sql = this.context != null && AppPreferences.isEnabled(this.context) ? SubstringDecryptor.substring(5, "VCKMJ^+e#$#0}<Lvzy|kq\u007fwzBw{,!n-[aotxekrSb|kuc>3g;Imwvq~ym{m\u001f47* if4f\u00160$#&+* 4 \u000c'!9%9>?w|.p\u0000:.-(! 6\":\u00169?-9+cp#|\u000c&07317=\u000b.29-erq/$w(Xn`db\u007fekkBtsw}{q;8k4Dnx\u007f{ioe\\wqgsW|zomykkOpf?4\\PYMUV3u3Ao2.&6'1\u0019\"09&*\",:&??\r71!7>4*v{{zw\u007f\u0001\u0012b\u001c47)#=*>\u0014)5>#1?3'=:8\u0008<<.:51-s HDMQIJ/a'UgcnocOw{\u007fq{wz}5:<~rqt_&\"\u007fx%o)W|\u007fbh$.NC1M\u007f{vw{G\u007fswys\u007fr%a\u0004\u0011\u000b\u0008f5-'>* \u0012'!6>r\u0012\u0007u?w\u0014\u001c\u001c\u000f|\u0012\u000b\u000b\u0005\u0013b\u0009\u000b\u000c\u0008g*&% ?\u0012\" 30>s\u0015\u0006v;x\u0016\u0014{5s\u0001*uhf#9%j)W|\u007fbh-BJVE2\\AASE8SURR=LZNUCO[_IH(HY+\u007f-AA0x<La`\u007fs8$:h2Bdp/*'&4 4\u0018=<#/l\u0001\u000b\u0009\u0004q\u001d\u0006\u0000\u0010\u0004w\u0012\u0016\u0013\u0015|/;>$(,$\u001b62&<i\u000b\u0018l?n\u0000\u001eq;}\u000b #><yg{.s\u0001-e`fjjbYt|h~Tyxgk0^@WQG6UA9s5Ctz")
				: SubstringDecryptor.substring(108, "\u001f\u0008\u0002\n\u0013\u0005r:z\u007fzw4w\u00059325,hdne[lb+(e$Thd}\u007f|pkL{grrj5:h2Bdpojgft`tX}|co -}!Ok}|\u007fpsg}kEhhrl~'$nc7k\u0019='&!.)=+=\u000f\"&2 0zw*w\u0005)9<:6.&\u00121+\"4\";:fk>c\u0011)9?; <02\u0005=8>22:r\u007fr/]qadbnfnUxxlzPeavr`prHym6;U[PJLM*j*Zvugm\u007fhxRkw`}s}ua\u007fxvF~~h|ws3mbdclf\u0006\u001bi\u0015;>\"*:3%\r6,%:668.233\u0001;%5#*(6jg\u0001\u000f\u0004\u001e\u0000\u0001f&~\u000e><74:\u0008>06>2<3:,!%akjmX/)vw,d Ped{w=5WD8Fvt\u007f|r@fhnfjdkb(OXDA-|j~es\u007fK|xqw9[H<t>S\u0005\u0007\u0016c\u000b\u0010\u0012\u0002\u001ai\u0000\u0004\u0005\u0003n-?>9 \u000b99495z\u001a\u000f}2\u007f\u000f\u000fb*j\u001a32!-jvl!`\u0010%$;7t\u0019\u0013\u0011\u000cy\u0015\u000e\u0008\u0018\u000c\u007fJNKM$WCI\\HFTVBA/QB2`4ZX7q7Enitz?=!q-[\u007fihclo{i\u007fQzexv3XPPC8VOOYO>U\u000f\u0008\u000cc6 '#!'-\u0014?9/;p\u0010\u0001s&u\u0019\u0019x0t\u0004)(7;`|b1j\u001a4\")-#%+\u0012=;1%\r&!<2w\u0017\u000b\u001e\u001e\u000e}\u001c\u0006 h,\\ma");
		List<BookEntry> result = new ArrayList<BookEntry>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				BookshelfItem item = new BookshelfItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Dihw{", 1947))));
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
			String sql = SubstringDecryptor.substring(3, "VTAGSM)xnbyocOx|u{5ERL9E\u007fsjpso`ff`Zpbzzcdb-3/ 1E[QGS7Glorx=#?\u007f");
			database.execSQL(sql, new String[] { book.getKey() });
			new RecordDao2(database).deleteById(book.getKey());
		} catch (StoreSyncError e) {
		}
	}

	@Override
	public void deleteByPath(String filename) {
		try {
			database.delete(SubstringDecryptor.substring(1767, "\u0015\r\u0007\u001e\n\u0000\u0012\u0014\u0000\u001f"), StringDecryptor.regionMatches("Easruzeqgq[psnl)7+3", 26),
					new String[]{filename});
		} catch (StoreSyncError e) {
		}
	}

	@Override
	public void deleteAll() {
		try {
			this.database.beginTransaction();
			this.database.delete(SubstringDecryptor.substring(1221, "7#)<(&\u0014%#( "), null, null);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public boolean hasFlag(String id) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("FS[]ZN;C{wqirjf`Wcfl`dl,K\\@]1`vuq\u007fy\u007fFio}i>H\u0008\u0004\u0010\u0006d\u001a4\")-#%+\u0012=;1%\r&!<2weye", 1813), new String[] { id });
		cursor.moveToFirst();
		if (cursor.getCount() < 1) {
			cursor.close();
			return false;
		}
		try {
			return cursor.getString(0).equals(SubstringDecryptor.substring(-72, ")"));
		} finally {
			cursor.close();
		}
	}

	@Override
	public void resetByKey(String key) {
		try {
			String sql = SubstringDecryptor.substring(110, "\n\n\u001c\u0014\u0006\u0016t\u0013\u0004\u0018\u0015y(>2)?3_hlek%QOM[O+Sx{ft1/3+");
			database.execSQL(sql, new Object[] { key });
		} catch (StoreSyncError e) {
		}
	}

	@Override
	public int getIdOf(String key) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("BW_QVB7G}shlq\u007ff_npgaw&AZFG+nbadcN~|wtz7OQ_IY=Aj5(&cyey", 145),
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
			return this.database.rawQuery(StringDecryptor.regionMatches("W@JBK]*b\"'\"/|?Mq{z}dp|v}Ctz3 m,\\`luwdhsTc\u007fjjb=2`:Jlxwr\u007f~lxl@54+'he5i\u00173%$'(+?5#\r  :$6?<v{/s\u0001%/.)&!5#5\u0017:>*8(bo\"\u007f\r!142>6>\n)3:,:sr.#v+Yaagcxdhj]upvzzr:7j7Eiy|zvnf]ppdrX}ynjxhjPqe>3]SXBTU2r2Bnm/%7 0\u001a#?8%+%-9' >\u000e66 4?;+uz|{t~\u001e\u0013a\u001d36*\"2+=\u0015.4=\".>0&:;;\u00093=-;20.r\u007fIGLVHI.n&VfdolbPvx~vzt{r49=ysru@'!~\u007f$l(X}|co%-O\\0N~|wtzH~pv~r|sz`\u0007\u0010\u000c\u0009e4\"&=+'\u0013$ )?q\u0013\u0000t<v\u001b\u001d\u001f\u000e{\u0013\u0008\n\u001a\u0012a\u0008\u000c\r\u000bf%'&!8\u0013!!,1=r\u0012\u0007u:w\u0017\u0017z2r\u0002+*ie\">$i(X}|co,AKID1]F@PD7RVSU<O[QT@N\\^JI'IZ*x,B@/y?Mfa|r7%9i5Cgqp+$'3!7\u00192= .k\u0000\u0008\u0008\u001bp\u001e\u0007\u0007\u0011\u0007v\u001d\u0017\u0010\u0014{.8?;)/%\u001c71'3h\u0008\u0019k>m\u0001\u0001p8|\u000c! ?3xdz)r\u0002,:aekmcZusi}U~ydj/_CVVF5TN8p4Duy", 4), null);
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
        String query = StringDecryptor.decrypt("\u001a\u000f\u0007\u0009\u000e\u001ao\u000f3=<?87%3\u0006/+8<*:$\u001e#7d\u0003\u0014\u0008\u0005i8.\"9/#\u000f8<5;u\u0001\u001f\u001d\u000b\u001f{\u0003(+6d!?#;", 1225);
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
            return database.rawQuery(StringDecryptor.decrypt("UBDLI_,d %<1~=Kwyxsjr~p{Avd-\"o*Zbn{yfjuRa}tt`?4f8Hbvupyxnz2\u001e76-!jg;g\u00151#\"%*5!7!\u000b&\"8*8=>p}-q\u001f;-,/ #7-;\u001588,:*|q }\u000b'36<04<\u000c/18rdqp(%t)Wocee~fjtCwrp|xp49h5Co{~dhld[vrf|V\u007f{hlzjtNsg85_QVLVW4t0@03-'1&2\u0018-1:'-#/;9><\u000c00\"615)w|zyv`\u0000\u0011c\u001b54(,<)?\u0013(6?<0<2 <99\u0007=?/=42,,!KEJPJK `$T`bmn|Ntzxpxvu|6;;\u007fqpk^%#xy&n&V\u007f~ei'/QB2LxzuvtF|rpxp~-$b\u0005\u0016\n\u000bg:,$?-!\u0011&>7=s\u0015\u0006v>x\u0010\u0014\u0015\u0019\u000f~\u0015\u000f\u0008\u000ccl\u0016\u0003\u000b\r\n\u001ek\u00138;&4}r\u000c0<%'48#\u00043/::r-\"\\fjil{aogjRgk0W@\\Y5txwriDpr}~l!UKAWC'Wkedg~fj|wMzp5+7'9OUURP?\u0001\r\u000ec\u0017\u0000\n\u0002\u000b\u001dj\u001498'+|q\r7=&&;9 \u00054.9;-la\u001d!+*-4 ,&-\u0013$*o\u0016\u0003\u001d\u001et'39,86\u0004>214s^nlgdj'_AOYI-Qm\u007f~y`|pzqGp~;!=!6 @Q#h%II(`$Tyxgk0,2\u007f:Jcbq}:WY[J?\u000f\u0014\u0016\u0006\u0016e\u000c\u0008\u0001\u0007j\u0019\u0009\u0003\u001a\u000e\u001c\u000e\u0008\u001c\u001bu\u0017\u0004x*z\u0014\u0012}7q\u001f47* e{g;g\u00151#\"%*5!7!\u000b #><y\u0016\u001e\u001a\u0009~\u0010UUGQ$OINF)xnmigawNagua6VK9h;SS>v.^wvma&:({$T~hoky\u007fuLgawcGlorx=QM\u0004\u0004\u0010c\u0006\u001cf+f\u0016.\"?=\".)\u000e=!00$", 6),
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
        Cursor cursor = database.rawQuery(StringDecryptor.decrypt("[LFNOY.Pr~}xytd|8_HTQ=lznuco[lhag)]CI_K/Odgzp5+7'", 8),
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
                query = SubstringDecryptor.decryptSubstring(275, "@QYSTL9s561>s.^`lknuomelTei\"/|?Mw}ff{y`Etny{mla1m\u001b?)(#,/;)?\u0011:%86\u007ft&x\u0008\"65098.:2\u001e17+7' -ej8b\u00124 ?:76$0$\u0008+-;/9q~-.^pfeaoioYxdk\u007fk|c=2a:Jp~vpisyyLzaekmc)&u&VxnmigawNaguaIbh}{oyyA~4mb\n\u0002\u000b\u0013\u000b\u0004a#e\u0013=< 4$1'\u000b0.'484:(411\u001f%'7%,*4dimlem\u000f\u001cp\u000e\"!;1#4,\u0006?#,1?1aukljZbb|hcg\u007f!.FV_G_X=\u007f9Guux}qAyimgmehc+(.hdcfQ(0mn3};Ibmp~2<\\M?\u001f-- %)\u0019!!%/%- +o\u0016\u0003\u001d\u001et'39,86\u00045380`\u0000\u0011c-e\u000f\u0009\u0006\u000c\u0018k\u0006\u0002\u0007\u0001py\u0001\u0016\u0018\u0010\u0015\u0003x\u0006/.59r\u007f_ekptig~Wfxoi\u007f\"/Os}|\u007ff~rt\u007fErx=XMOL\"akjmtWeehma.XXT@V4Jtxwrisyqx@)%b~dzf\u0012\u0006\u0000\u0005\u0005l\u000c\u0002\u0003p\u0002\u0017\u001f\u0011\u0016\u0002w\u0007,/28q~\u0000$(13($?\u0018';..>an\u00102>=8'=3;>\u00063?|\u001b\u000c\u0010M!pfjqgkWkedg~Qc\u007frs\u007f4B^RJ\\:D~rqtsigobZoc(4*4%-O\\0}2\\Z5\u007f9Glorx=#?,o\u001d61,\"g\u0004\u000c\u000c\u001fl\u0002\u001b\u001b\u0015\u0003r\u0019\u001b\u001c\u0018w\n\u001c\u0014\u000f\u001d\u0011\u0001\u0005\u000f\u000eb\u0002\u0017e5g\u0007\u0007j\"b\u0012;:95rnt&x\u0008\"65098.:r^wvma&KMO^+CXZJB1X\\][6e}x~rrzAlt`v#EV&u(FD+e#Qzexv3)5d9Gk\u007fzxtpx\u001f26\"0\u001a32!-j\u0004\u001e\u0009\u000b\u001dp\u0013\u000bs8{\u000931**7=$\u000102%'1");
            } else {
                query = StringDecryptor.decrypt("\u0019\u000e\u0000\u0008\r\u001bp8|yxu:y\u0007;547.6:,'\u001d* if+f\u0016.\"?=\".)\u000e=!00${x*t\u0004&214edrfvZsram&+\u007f#Qu\u007f~yvqeseGjntn|yz,!q-[\u007fihclo{i\u007fQ|dpfv85d9Gk\u007fzxtpx\u00103-$6 54di8e\u0013+'!9\":60\u000736<04<p},q\u001f3'\" ,( \u0017:>*8\u0012;?40&60\n7#ty\u0013\u001d\u0012\u0008\u0012\u0013(h,\\twic}j~Tiu~cq\u007fsg}zxH||nzuqm3 &%*$DU'Wyxdhxm{OtjcxtxvlpuuCy{k!(.0he\u000f\u0001\u0006\u001c\u0006\u0007d$`\u0010<>128\n0>4<4:18r\u007fg#-,/\u001aag45j\"b\u0012;:95{s\u0015\u0006v\u0008469:0\u000286ldlbi`&AZFG+~h`{q}Mzzsy7YJ:r<TPQES\"IKLH' ZOGINZ/Odgzp96H|pikp|g@/3&&6if\u0018*&% ?%+#6\u000e;7t\u0013\u0004\u0018\u0015y8436-\u0000,.!\"(e\u0011\u000f\r\u001b\u000fk\u0013/! ;\":683\u0009><yg{c}\u000b\u0011INL#EIJ'[LFNOY.Ped{w85Isqjjw}dApregq(%YegfaxdhbiOxv3RGYZ8k\u007fuh|r@\".-(7\u001a*(+(&k\u001b\u0005\u000b\u001d\u0015q\r1;:=$0<6=\u00034:\u007f}a}jd\u0004\u0015g$i\u0005\u0005l$`\u0010%$;7thv;v\u0006/.59~\u0013EGV#KPRBZ)@DEC.]U_FRXJLXW9[H<n>PN!k-[psnl)7+\u007f#Qu\u007f~yvqeseGlorx=RZ\u0006\u0015b\u000c\u0011\u0011\u0003\u0015h\u0003\u0005\u0002\u0002m<*15;=3\n%#9-z\u001a\u000f},\u007f\u000f\u000fb*j\u001a32!-jvl?`\u0010\"437=;1\u0008+-;/\u0003(+6d!MQ@@T'JP*g\"Rjfca~rmJye||h;XXM\\", 74);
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
            String query = StringDecryptor.decrypt("HN[\u0001\u0015\u0007c6 (3)%\u0015\"\"+!o\u0003\u0014\u0006s\u000b:&26<>\u0004=)~b`~b\u0014\u000c\u0000\u0014\u0002h\u0016?>%)nrpn", 2109);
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
        Cursor cursor = database.rawQuery(SubstringDecryptor.decryptSubstring(-10, "\u0005\u0012\u0014\u001c\u0019\u000f|\u001e\u0011\nNU*)-%@UGD*yiczn|N{}rz6@P\\H^<Bkjie\">$:"),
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
            String query = StringDecryptor.decrypt("TRGEQC'jfe`\u007fRb`sp~3GPB7G{utwnvzlg]j`%;'7)]CI_K/Odgzp5_Y81I^PX]K`\u001e76-!f\u0001\u001a\u0006\u0007k>( ;1=\r::39~", 129);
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
                    .compileStatement(SubstringDecryptor.decryptSubstring(1911, "\u0002\u0008\u001d\u001b\u000f\u0019},:nuco[lhag)YNX-Qm\u007f~y~ug}7%9%7<B|pojobvnYrxmk\u007fiiQnd1/3+5A_]K_;Chkv$a\u007fc{"));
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
                    SubstringDecryptor.decryptSubstring(78, "\u0007\u0001\u0003\u0014\u0000\u0007t\u001a\u0004w\n\u001c\n\u0017\u001d\u001e\u001b\u007f\u0009\u000f\u0016\u000cd7#&, $,\u0013>:.$qz\u000c&07317=\u0004/)?+_twj`)&Xzlkoeci_b~uaqfe;8F|rrtmweePfeaoio%*T~hoky\u007fuLgawcGlj\u007f}i{{\u001f 6jd\u0013\u0007\u000b\u001d\u000c\u0019kdrboo}rlxui~"));
            statement.bindString(1, name);
            statement.bindString(2, String.valueOf(writingAxis));

            if (newBag) {
                bindStr = "1";
            } else {
                bindStr = "0";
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
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void clearBooks() {
        try {
            database.delete(StringDecryptor.regionMatches("cmlovYkgjkg", 513), SubstringDecryptor.substring(6, "YegfaxdhbiOxv3(5&"), null);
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
        String query = context != null && AppPreferences.isEnabled(context) ? SubstringDecryptor.substring(2565, "VCKMJ^+e#$#0}<Lvzy|kq\u007fwzBw{,!n-[aotxekrSb|kuc>3g;Imwvq~ym{m\u001f47* if4f\u00160$#&+* 4 \u000c'!9%9>?w|.p\u0000:.-(! 6\":\u00169?-9+cp#|\u000c&07317=\u000b.29-erq/$w(Xn`db\u007fekkBtsw}{q;8k4Dnx\u007f{ioe\\wqgsW|zomykkOpf?4\\PYMUV3u3Ao2.&6'1\u0019\"09&*\",:&??\r71!7>4*v{{zw\u007f\u0001\u0012b\u001c47)#=*>\u0014)5>#1?3'=:8\u0008<<.:51-s HDMQIJ/a'UgcnocOw{\u007fq{wz}5:<~rqt_&\"\u007fx%o)W|\u007fbh$.NC1M\u007f{vw{G\u007fswys\u007fr%a\u0004\u0011\u000b\u0008f5-'>* \u0012'!6>r\u0012\u0007u?w\u0011\u0017\u0014\u001e\u000e}\u0014\u0010\u0009\u000fbk\u0017\u0000\n\u0002\u000b\u001dj\u001498'+|q\r7=&&;9 \u00054.9;-,!]akjmt`lfmSdj/VC]^4wyxsjEws~\u007fs VJFV@&Xjfe`\u007fekcvN{w4(6(8LTRSS>^\u000c\rb\u0010\u0001\u0009\u0003\u0004\u001ci\u0015>9$*cp\u000e6:'%:6!\u00065)88,s`\u001e ,+.5/-%,\u0014%)n\u0009\u0002\u001e\u001fs&08#95\u00059325,_mm`ei&P@LXN,Rl`\u007fza{qypHq}:&<\"7?AR\"o$JH'a'U~ydj/-1~=K`c~|9V^ZI>P\u0015\u0015\u0007\u0011d\u000f\u0009\u000e\u0006i\u0018\u000e\u0002\u0019\u000f\u0003\u000f\u000b\u001d\u001ct\u0014\u0005w+y\u0015\u0015|4p\u000054+'dxf4f\u00160$#&+* 4 \u000c! ?3x\u0015\u001f\u001d\u0008}\u0011\nTDP#NJOI({ojhd`hObfr`5WD8k:TR=w1_twj`%;'z'Uyiljf~vM``tbHmls\u007f<RL[\u0005\u0013b\u0001\u001de*i\u0017-#8<!/6\u000f> 71'") : StringDecryptor.regionMatches("HYQ[\\T!k-.)&k&Vhdcf}gu}tL}q:7t7E\u007funns!8\u001d,6!#5di9e\u00137! ;47#1'\u0009\"-0>w|.p\u0000:.-(! 6\":\u00169?#?/(5}r z\n,872?>,8,\u0000sucwa)&u&VxnmigawA`|sgsdk5:i2BxvnhqkaaTbimcek!.}>N`vuq\u007fy\u007fFio}iAj0%#7!!\u0019&<ej\u0002\n\u0003\u001b\u0003\u001cy;}\u000b%$8<,9/\u00038&/, ,\"0,))\u0017-/?-$\"<|qut}u\u0017\u0004x\u0006*)39+<t^g{tigii}cdbRjjdp{\u007fg96^^WOWP5w1_mm`eiYaaeoem`k#06p|{~I08ef;u3Aj5(&jd\u0004\u0015g\u0017%%(-!\u0011)9=7=583w\u001e\u000b\u0015\u0016|/;14 .\u001c-+ (h\u0008\u0019k%m\u0007\u0001\u001e\u0014\u0000s\u001e\u001a\u001f\u0019xq\u0009\u001e\u0010\u0018\u001d\u000b ^wvma*'Wmcx|aovO~`wqg:7G{utwnvzlg]j`%@UGD*icbe|O}}puy6@P\\H^<B|p/*1+!) \u0018!-jvlrn\u001a\u001e\u0018\u001d\u001dt\u0014\u001a\u001bx\n\u001f\u0017\u0019\u001e\n\u007f\u001f47* if\u0018, 9; ,7\u0010?#66&yv\u0008:650/5;3f^kg$CTHE)xnbyocOs}|\u007ffI{wz{w<JVZRD\"\\fjil{aogjRgk0,2,=5WD8u:TR=w1\u001f47* e{g$g\u0015>9$*o\u001c\u0014\u0014\u0007t\u001a\u0003\u0003\u001d\u000bz\u0011\u0013\u0014\u0010\u007f\u0012\u0004\u000c\u0017\u0005\u0009\u0019\u001d\u0007\u0006j\n\u001fm=o\u001f\u001fr:z\n#\"1=zf|.p\u0000znmha`vbzV\u007f~ei.CUWF3[@BRJ9PTUS>me`fjjbYt|h~+M^.}0^\\3};Ibmp~;!=l1\u001f3'\" ,( \u0017:>*8\u0012;:95r\u001c\u0006\u0011\u0013\u0005x\u001b\u0003{0s\u0001;)22/%<\u0019(:-/9", 3355);
        Cursor cursor = database.rawQuery(query, new String[]{l.toString(), l.toString()});
        try {
            BookEntry[] entries = new BookEntry[cursor.getCount()];
            while (cursor.moveToNext()) {
                BookshelfItem item = new BookshelfItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\\qpoc", 3))));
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
            String query = SubstringDecryptor.substring(-63, "\u0014\u0012\u0007\u0005\u0011\u0003g:,$?-!\u0011&>7=s\u0007\u0010\u0002w\u0007=5,211>$$&\u001c2 44!&$kqm~o\u0007\u0019\u0017\u0001\u0011u\u0009\"-0>{a}a");
            database.execSQL(query, new String[]{bookRecord.getKey()});
            new RecordDao2(database).deleteById(bookRecord.getKey());
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public String queryFirstString(String key) {
        String query = StringDecryptor.regionMatches("W@JBK]*Ttb|P`y`rgp6QJVW;nxpk!-\u001d**#)g\u001f\u0001\u000f\u0019\u0009m\u0011:%86siui", 36);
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
            contentValues.put(SubstringDecryptor.substring(20, "K`c~|"), info.getId());
            contentValues.put(StringDecryptor.regionMatches("Jb~lu\u007f", 533), info.getName());
            contentValues.put(StringDecryptor.regionMatches("Yf}}bd~~", 6), info.getContributors());
            contentValues.put(SubstringDecryptor.substring(66, "\u001d +3#5\u0017 '*+(\u0011:\"="), info.getImageUrl());
            contentValues.put(StringDecryptor.regionMatches("@lnabhZ`ndldjah", 287), info.getFilePath());
            contentValues.put(StringDecryptor.regionMatches("[fijxhdrScobu", 4), info.getCompany());
            contentValues.put(SubstringDecryptor.substring(1357, "\u0012\".24>\u000c:4;2"), info.getLabel());
            contentValues.put(StringDecryptor.regionMatches("\u0002.-oew`pZoc", 125), info.getCode());
            contentValues.put(StringDecryptor.regionMatches("A|olk`", 30), Integer.valueOf(info.getKind()));
            contentValues.put(StringDecryptor.regionMatches("Igjv~n\u007fiAzxqnbjdrnggUoiyof|b", 150), info.getText());
            contentValues.put(StringDecryptor.regionMatches("\u0004?<*<hbms}", -5), info.getNotice());
            contentValues.put(StringDecryptor.regionMatches("\u001e+.#", 833), info.getMediaId());
            contentValues.put(SubstringDecryptor.substring(21, "Juvl|}tndAqalg"), buildQuery(info.getAttributes()));
            contentValues.put(StringDecryptor.regionMatches("\u0008(,875.6\u0000$ 6&", 87), DatabaseHelper.formatDate(entry.getInfo().getUpdatedAt()));
            contentValues.put(SubstringDecryptor.substring(153, "Fsuzr"), info.getSummary());
            contentValues.put(SubstringDecryptor.substring(5, "Zgkdf}Txzg{dt`"), info.isShared() ? 1 : 0);
            contentValues.put(StringDecryptor.regionMatches("B}p080*#-2", 1085), info.getAttribution());
            contentValues.put(SubstringDecryptor.substring(275, "Lv`xst|"), info.isDownloadable() ? 1 : 0);
            contentValues.put(StringDecryptor.regionMatches("XgyoeiiQnd", 903), DatabaseHelper.formatDate(entry.getInfo().getOpenedAt()));
            contentValues.put(StringDecryptor.regionMatches("\u0009!=+)233\u0001;irroe|", 118), info.isMarked() ? 1 : 0);
            contentValues.put(StringDecryptor.regionMatches("Ydgdch", 6), Integer.valueOf(info.getStatus()));
            contentValues.put(StringDecryptor.regionMatches("Ceqm\u001f1*1%6#", 188), info.getData());
            contentValues.put(StringDecryptor.regionMatches("\u001e4&66/)\u0017:38", 1121), Integer.valueOf(info.getMode()));
            contentValues.put(SubstringDecryptor.substring(6, "Yui}cek"), Double.valueOf(info.getInterval()));
            contentValues.put(StringDecryptor.regionMatches("\n%2*0?(\u00034:", 117), info.getGroupId());
            contentValues.put(SubstringDecryptor.substring(138, "UgenkactMfz|bHmkv"), info.getLink());
            contentValues.put(SubstringDecryptor.substring(1377, "\u001e.\"0 53\u0017?/9?$!!"), Integer.valueOf(info.getLevel()));
            contentValues.put(StringDecryptor.regionMatches("\u0008+<(29.\u00011alg", 247), info.getHost());
            updateRows(StringDecryptor.regionMatches("tbf}kgSd`i\u007f", 6), contentValues, StringDecryptor.regionMatches("La`\u007fs8$:$", 435), new String[]{info.getId().toString()});
        } catch (StoreSyncError e) {
        }
    }

    @Override
    public int countPending() {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("PAICD\\)IDYCZ':82UFZ[7j|to}qAvngm", 3), null);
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
                String uuid = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("[psnl", 4)));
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
                            CipherHelper.decrypt(URLDecoder.decode(entry.getValue(), SubstringDecryptor.substring(6, "ssn$2"))),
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
        this.database.delete(SubstringDecryptor.substring(99, "1!+2&$\u0016,\" (="), StringDecryptor.regionMatches("Zsram*6,2", 5), whereArgs);
    }

    public void saveEntry(BookEntry2 entry) {
        try {
            BookInfo info = entry.getBookInfo();
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.regionMatches("\u001a/).&", -59), info.getInfo());
            values.put(StringDecryptor.regionMatches("[psnl", 4), info.getUuid());
            this.insertRow(SubstringDecryptor.substring(273, "cw}`tzH||nzuq"), values);
        }
        catch (DatabaseException e) {
        }
    }

    @Override
    public HashMap<String, String> getFileMap(BookFileInfo book, Context context) {
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(-17, "\u001c\u0015\u001d\u0017\u0010\u0000u|w\u001e\u000b\u0015\u0016|/;1t`n\\bljb{)]CI_K/Odgzp5+7'"),
                new String[]{book.getKeyPrefix() + book.getUuid()});
        cursor.moveToFirst();
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            String path = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Iqqu\u007fDr|sz", 54)));
            String url = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(-12, "\u000b0.#*8\u0005=51;\u0000n`of")));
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
                this.database.delete(StringDecryptor.regionMatches("icbe|O}}puy", 43), StringDecryptor.regionMatches("\u0008-,3?|`~`", 87), whereArgs);
                this.database.delete(StringDecryptor.regionMatches(":,+/%#)\u0010#%3'", 200), StringDecryptor.regionMatches("\u001e0&%!/)/\u00169?-9\u0011:%86siui", 65), whereArgs);
            }
        }

        this.deleteBooks(books.toArray(new BookFileInfo[0]), context);
    }

    @Override
    public boolean updateLicense(BookFileInfo book, String unitUrl, long limitTime) {
        try {
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.substring(84, "\u000b9?4=7)>\u0003(064\u001e71("), unitUrl);
            values.put(StringDecryptor.regionMatches("\u000e6!9\n\">5<\u00057507+", 209), String.valueOf(limitTime));
            return this.updateRows(SubstringDecryptor.substring(64, "2$,7%)\u0019.&/%"), values,
                    SubstringDecryptor.substring(-30, "\u001d61,\"guiu"), new String[]{book.getUuid()});
        }
        catch (DatabaseException e) {
            return false;
        }
    }

    @Override
    public String[] getAllUuids() {
        Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("UBDLI_,a Ped{w4SDXU9xtsvm@lnabh%GT(e*BBCK]0[]ZZ5drvm{wCtpy/a\u0003\u0010d,f\u0008\u0006i&e\u00138;&4qos={\u0009\"-0>{\u000b\u0015\u001b\r\u0005a.m\u001b')(#:\". +\u0011&4qnmtj", 6),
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
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(4, "W@JBK]*g\"R{zyu2UFZ[7zvupoBrpc`n#EV&k(@DEI_.E_X\\3fpxcyuErr{q?\u0001\u0012b*d\n\u0008g$g\u0015>9$*omq;}\u000b #><y\r\u0013\u0019\u000f\u001b\u007f,o\u001d!+*-4 ,&-\u0013$*omqms\u001b\u0007\u0012\u0012\ny\u0018\u0002|1p\u0000dhqshd\u007fXg{nn~"), new String[]{bookshelfId.toString()});
        try {
            String[] uuids = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                uuids[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(-41, "\u0008-,3?")));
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
            for (BookEntry2 entry : list) {
                this.syncRecord((ItemResult) entry);
            }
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
        Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(1083, "HYQ[\\\u0014a\u001d1!$\".&.\u001a9#*<*#\"r\u0015\u0006\u001a\u001bw*<;?539\u000035#7d\u0012\u000e\u0002\u001a\u000cj\u0014>(/+9?5\u000c'!7#\u0007,/28}c\u007f?"), new String[]{uuid});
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
