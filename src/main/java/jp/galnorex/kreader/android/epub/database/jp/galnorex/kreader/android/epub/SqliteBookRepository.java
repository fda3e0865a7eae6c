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
		values.put(SubstringDecryptor.substring(-34, "\u0001*5(&"), entry.getKey());
		values.put(SubstringDecryptor.substring(3, "\\plrkm"), entry.getTitle());
		values.put(StringDecryptor.regionMatches("\u0011;9%>6\u000b>799", -18), entry.getTitleKana());
		values.put(StringDecryptor.regionMatches("Zgr|aey", 5), entry.getAuthor());
		values.put(StringDecryptor.regionMatches("Xi|~cc\u007fQdq\u007fs", 135), entry.getAuthorKana());
		values.put(StringDecryptor.regionMatches("\u0006941-?19\u001e,\") ", 2009), entry.getPublisher());
		values.put(StringDecryptor.regionMatches("\u001d/%'#+\u0017'+&)", -62), entry.getLabel());
		values.put(StringDecryptor.regionMatches("^alr`tXadkliR{}|", 1), entry.getCoverUrl());
		values.put(SubstringDecryptor.substring(5, "Zro}dhemdbPy|stqJcet"), entry.getThumbnailUrl());
		values.put(StringDecryptor.regionMatches("[iidieUmeakaq|w", 4), entry.getFilePath());
		values.put(SubstringDecryptor.substring(2145, "\u001e$,6('3"), entry.getFormat());
		values.put(SubstringDecryptor.substring(63, "@#.,7!+2\u0018<0:."), entry.getContentType());
		values.put(SubstringDecryptor.substring(100, "\u001b)')/<+,)"), entry.getLanguage());
		values.put(SubstringDecryptor.substring(423, "Xx|hge~fPtpfv"), DatabaseHelper.toColumnValue(entry.getReleasedAt()));
		values.put(StringDecryptor.regionMatches("[bcizly", 4), joinWithSeparator(entry.getGenres()));
		values.put(StringDecryptor.regionMatches("\u001f%0.\u001b1/*-\u0016&\"!$:", -32), DatabaseHelper.toColumnValue(entry.getExpiresAt()));
		values.put(StringDecryptor.regionMatches("\u0006*)39+<4\u001e+'", 89), entry.getProductId());
		values.put(StringDecryptor.regionMatches("Rg|Obs~dys", 45),
				Integer.valueOf(entry.isTrial() ? 1 : 0));
		values.put(StringDecryptor.regionMatches("\u0002.-/%7 0\u001a#?8%+%-9' >\u000e66 4?;+", 2397), entry.getDescription());
		values.put(StringDecryptor.regionMatches("Kqy`vuuzxxz", 52),
				Integer.valueOf(entry.isDownloaded() ? 1 : 0));
		values.put(StringDecryptor.regionMatches("\u0000!3!+-3##", 1375),
				Integer.valueOf(entry.isArchived() ? 1 : 0));
		values.put(StringDecryptor.regionMatches("]lt`hblVk\u007f", 34), DatabaseHelper.toColumnValue(entry.getLastOpenedAt()));
		insertValues(SubstringDecryptor.substring(-99, "\u007fqpk^kmbj"), values);
	}

	private final void readBookFields(BookEntry entry, Cursor cursor) {
		entry.setProductCode(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\u0002.-oew`pZehll", 765))));
		entry.setStoreId(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(46, "Q|d~`vK|r"))));
		entry.setCategoryId(Long.valueOf(cursor.getLong(cursor.getColumnIndex(SubstringDecryptor.substring(-19, "\u0012, ?:!;190\u00081=")))));
		entry.setTitle(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Zrn|eo", 165))));
		entry.setCreatedAt(DatabaseHelper.readDate(cursor, SubstringDecryptor.substring(-45, "\u000c7'36,<>\u0004=)")));
		entry.setModifiedAt(DatabaseHelper.readDate(cursor, SubstringDecryptor.substring(-10, "\u0009:7=3=58:\u0000au")));
		entry.setPosition(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("\\`luwdhsTc\u007fjjb", 3)))));
		entry.setTitleKana(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Zrn|eoTgl`n", 5))));
		entry.setSeriesOrder(DatabaseHelper.readInteger(cursor, SubstringDecryptor.substring(6, "Ytm{cn\u007fRa}tt`")));
		entry.setVolumeNumber(DatabaseHelper.readInteger(cursor, StringDecryptor.regionMatches("\u0014?(<&5\"\r=;", 203)));
		entry.setVolumeLabel(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\r%;9#:=\u00066:>82", 82))));
		entry.setAuthor(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("^cvpmiu", 33))));
		entry.setAuthorKana(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(3, "\\eprog{U`mco"))));
		entry.setPublisher(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\u0018+&';-#7\u0010>0?6", 455))));
		entry.setReleasedAt(DatabaseHelper.readDate(cursor, StringDecryptor.regionMatches("KecutpisCy\u007fke", 20)));
		entry.setAuthor(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(2773, "\n7\",15)"))));
		entry.setLabel(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("VfjnhbP~p\u007fv", 137))));
		entry.setCoverUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("D\u007frhz2\u001e+.%\"#\u0018=;&", 2107))));
		entry.setPageCount(DatabaseHelper.readInteger(cursor, SubstringDecryptor.substring(15, "P`puvKvybvm")));
		entry.setGenres(splitString(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\u0017./%>(=", 104)))));
		entry.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\\pmsjjgkb`RgbqvwLagz", 3))));
		entry.setFileName(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Jzx{xvDztrz. /&", 437))));
		entry.setExpiresAt(DatabaseHelper.readDate(cursor, SubstringDecryptor.substring(1007, "\u00104#?\u000c <;2\u00075365)")));
		entry.setTrial(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("\u000f8!\u000c'4;'4<", -16))) != 0);
		entry.setFormat(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(441, "F|tnp\u007fk"))));
		entry.setLastReadAt(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("Ocwrp|xpGjnzhBkod`vf`Zgs", 16))));
		entry.setContentType(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("D\u007frpkeov\\p|vb", 2331))));
		entry.setLanguage(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(6, "Ykigm~mjk"))));
		entry.setDownloaded(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(4, "[aipfeejhhj"))) != 0);
		entry.setProductId(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\u0010 #=7!6\"\u00081=", 975))));
		entry.setArchived(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("F{i\u007fuwi%%", -71))) != 0);
		entry.setPurchased(cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(5, "Zvrzjbj\u007fhj"))) != 0);
		entry.setLastOpenedAt(DatabaseHelper.readDate(cursor, StringDecryptor.regionMatches("YhxldnhRo{", 6)));
		entry.setUnread(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("[phumhn", 36))) != 0);
		entry.setReadPage(DatabaseHelper.readInteger(cursor, StringDecryptor.regionMatches("\u00002$#'\u001b5' -", -33)));
		entry.setDescription(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(132, "[uthl|i\u007fShv\u007f|p|r`|yyG}\u007fo}trl"))));
		entry.setTotalPages(DatabaseHelper.readInteger(cursor, StringDecryptor.regionMatches("L`zbvtFjz{xm", 19)));
		entry.setReadRatio(DatabaseHelper.readNumber(cursor, SubstringDecryptor.substring(14, "Q}upvLftb~w")));
		entry.setSeriesId(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Ytm{cn\u007fRgk", 6))));
		entry.setSeriesTitle(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Jerjp\u007fhCs\u007fr%", 53))));
		entry.setRating(DatabaseHelper.readInteger(cursor, SubstringDecryptor.substring(-1, "\u0000r`vjjb")));
		entry.setDrmType(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\u00106> >5!", 1007))));
		String downloadKey = cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(4, "[\u007fihclo{i\u007fQzexv")));
		if (downloadKey != null) {
			DownloadStatus status = new DownloadStatus();
			status.setBookKey(downloadKey);
			status.setFlags(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("\u00160$#&+* 4 \u000c'!9%9>?", 2025))));
			status.setState(cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("Z|hgbon|h|Pcesgq", 5))));
			entry.setDownloadStatus(status);
		}
		// -1 when the column holds no value
		int bookmarkIndex = -1;
		if (!cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(3, "\\v`gcagm[~bi}uba")))) {
			bookmarkIndex = cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(159, "@rdcgmkaWzfmyi~}")));
		}
		entry.setBookmarkIndex(bookmarkIndex);
		entry.setFinished(!cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(855, "\u0008>042/5;;\u0012$#'-+!")))
				&& cursor.getInt(cursor.getColumnIndex(StringDecryptor.regionMatches("\u0019!!'#8$(*\u001d506::2", 102))) != 0);
		entry.setFileSize(cursor.isNull(cursor.getColumnIndex(SubstringDecryptor.substring(6, "YaaeoT\u007fdtj"))) ? 0L
				: cursor.getLong(cursor.getColumnIndex(SubstringDecryptor.substring(4, "[cokmVybvh"))));
	}

	private final void insertProgress(BookEntry2 purchase, int position) {
		try {
			ContentValues values = new ContentValues();
			values.put(StringDecryptor.regionMatches("Ped{w", 175), purchase.getBookInfo().getBookId());
			values.put(StringDecryptor.regionMatches("\u000b7983*2>0;\u00016$", 84), Integer.valueOf(BookRepository.DEFAULT_CATEGORY_ID.intValue()));
			values.put(SubstringDecryptor.substring(-35, "\u0002:631.\"=\u001a)5,,8"), Integer.valueOf(position));
			insertValues(StringDecryptor.regionMatches("cmlovYkgjkg", 129), values);
		} catch (StoreQueryError e) {
		}
	}

	public static String joinWithSeparator(String[] values) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				builder.append(SubstringDecryptor.substring(116, "x"));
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
			return value.split(StringDecryptor.regionMatches("u", 121));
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
			values.put(SubstringDecryptor.substring(3, "\\qpoc"), book.getBookId());
			values.put(StringDecryptor.regionMatches("\u001a2.<%/", 325), book.getTitle());
			values.put(StringDecryptor.regionMatches("\u0018< >')\u0012%.>0", 2279), book.getTitleKana());
			values.put(SubstringDecryptor.substring(-16, "\u000f0''<:$"), book.getAuthor());
			values.put(SubstringDecryptor.substring(1891, "\u001c%02/';\u0015 -#/"), book.getAuthorKana());
			values.put(SubstringDecryptor.substring(211, "\u000c7:;'97#\u00042<3:"), book.getPublisher());
			values.put(StringDecryptor.regionMatches("\u000f\"7!=0%\u00081=", 80), book.getSeriesId());
			values.put(SubstringDecryptor.substring(3, "\\w`tnmzUem`k"), book.getSeriesTitle());
			values.put(StringDecryptor.regionMatches("\u0002-:rhgp[ki", -3), Integer.valueOf(book.getVolume()));
			values.put(SubstringDecryptor.substring(93, "\u0002=06$0\u001c-(' -\u0016?9 "), book.getCoverUrl());
			values.put(StringDecryptor.regionMatches("Jb\u007fmtxu}tr@),#$!\u001a35$", 53), book.getThumbnailUrl());
			values.put(SubstringDecryptor.substring(2709, "Jrxowvt}yAjrm"), book.getDownloadUrl());
			values.put(StringDecryptor.regionMatches("Z`hzdk\u007f", 5), book.getFormat());
			SimpleDateFormat format = new SimpleDateFormat(SubstringDecryptor.substring(5, "|\u007f~q$GF!ij/XY(~y/ed"));
			values.put(StringDecryptor.regionMatches("[gs~W}cfi", 4), DatabaseHelper.formatDate(DateFormatUtils.parse(purchase.getPurchasedAt(), format)));
			values.put(SubstringDecryptor.substring(5, "Zgr|aey\u007f"), serializeEntries(book.getCreators()));
			values.put(SubstringDecryptor.substring(3, "\\tpdkazbThlzj"), DatabaseHelper.toColumnValue(book.getReleasedAt()));
			values.put(SubstringDecryptor.substring(130, "]svjbrk}Ubh"), book.getProductId());
			values.put(StringDecryptor.regionMatches("EroBm~-1.&", -70), Integer.valueOf(book.isTrial() ? 1 : 0));
			values.put(StringDecryptor.regionMatches("Zvugm\u007fhxRkw`}s}ua\u007fxvF~~h|wss", 5), book.getDescription());
			values.put(StringDecryptor.regionMatches("\u000b<%\u0008(+?4.9;-", 84), Integer.valueOf(book.isPreorder() ? 1 : 0));
			values.put(SubstringDecryptor.substring(120, "\u0007=(6\u0003)72e^njilr"), DatabaseHelper.toColumnValue(book.getExpiresAt()));
			values.put(SubstringDecryptor.substring(12, "Siax~}}rptt{}"), Integer.valueOf(book.isDownloadable() ? 1 : 0));
			values.put(StringDecryptor.regionMatches("LxtbrkmEmyomvoo", 2067), Integer.valueOf(book.getFileVersion()));
			values.put(SubstringDecryptor.substring(-11, "\n586-?5(\u0002*&pd"), book.getContentType());
			values.put(SubstringDecryptor.substring(3, "\\tdabWje~by"), Integer.valueOf(book.getPageCount()));
			values.put(SubstringDecryptor.substring(2303, "\u0000r`vjjb"), Double.valueOf(book.getRating()));
			values.put(StringDecryptor.regionMatches("Zjffn\u007fjkh", 5), book.getLanguage());
			values.put(StringDecryptor.regionMatches("\u0000,  &(\u001a(&%,", 351), book.getLabel());
			values.put(SubstringDecryptor.substring(3, "\\v`gcagmThd|jse{|z"), Integer.valueOf(book.getReadingDirection()));
			values.put(SubstringDecryptor.substring(4, "[bcizly"), book.getGenre());
			insertValues(SubstringDecryptor.substring(32, "bnmh[lhag"), values);
		} catch (StoreQueryError e) {
		}
	}

	private final void deleteBookRows(BookEntry entry) {
		try {
			this.readingStateStore.resetFlags(entry.getPosition(), entry.getCategoryId());
			String[] whereArgs = { entry.getKey() };
			this.database.delete(SubstringDecryptor.substring(637, "?10k^kmbj"), SubstringDecryptor.substring(1023, "\u0000utkg$8&8"), whereArgs);
			this.database.delete(SubstringDecryptor.substring(2205, "\u007fqpkr]okfgk"), StringDecryptor.regionMatches("Ajuhf#9%9", 158), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean hasRecord(String key) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(171, "XIAKLD1Q\\A[B?20:]NRS?2$#'-+!\u0018;=+?l\u001a\u0006\n\u0002\u0014r\u000c&07317=\u0004/)?+\u001f47* e{gw"), new String[] { key });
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
			SQLiteStatement bookUpdateStatement = this.database.compileStatement(StringDecryptor.regionMatches("WS@DRB(kedgRgav~2@QA6Huv~rzt{{\u001f 6cyeyg\u001f\u0001\u000f\u0019\u0009m\u0011:%86siui", 34));
			bookUpdateStatement.bindString(1, String.valueOf(time));
			bookUpdateStatement.bindString(2, bookId);
			bookUpdateStatement.execute();
			SQLiteStatement updateStatement = this.database.compileStatement(SubstringDecryptor.substring(142, "GACT@G4ZD7J\\JW]^[?IOVL$wcfl`dlS~znd1:Lfpwsqw}Doi\u007fk\u001f47* if\u0018:,+/%#)\u001f\">5!1&%{x\u0006<224-7%%\u0010&%!/)/ej\u0014>(/+9?5\u000c'!7#\u0007,*?=);;_`v*$SGK]LY+$2\"//=2,85)>"));
			updateStatement.bindString(1, bookId);
			updateStatement.bindString(2, String.valueOf(bookmarkIndex));
			String dataStr = isFinished ? "1" : "0";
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
			return cursor.getInt(cursor.getColumnIndex(SubstringDecryptor.substring(122, "\u0005?5..3ax]lvacu")));
		} finally {
			cursor.close();
		}
	}

	@Override
	public Cursor queryBooks() {
		try {
			return this.database.rawQuery(SubstringDecryptor.substring(140, "_HBJSE2q:?:7t7Eysrulhdne[lb+(e$Thd}\u007f|pkL{grrj5:h2Bdp/*'&4 4\u0018=<#/`m=a\u000f+=<?03'=+\u0005((2,>'$nc7k\u0019='&!.)=+=\u000f\"&2 0zw*w\u0005)9<:6nfRqkbtb{z&+~#Qiy\u007f{`|prE}x~rrz2?r/]qadbnfnUxxlzPeavr`prHym6;U[PJ\u000c\rj!j\u001a!\"&;/8`mihyq\u0013\u0000t\n126+?(p}\u0017\u0019\u000e\u0014\u000e\u000fl'h\u0018$&)* \u0012(&<4<290zw\u007f;547\u0002y\u007f|}\"a*Zsram#+M^.P|~qrxJp~t|tzqx>YRNO#fjilW`dmc-O\\0s2_QSB7WLN^N=TP\u0009\u000fb!+*-4\u0017%%(-!n\u000e\u0003q>s\u001b\u001bv5v\u0006/.59~b`-l\u001c10/#h\u0005\u000f\r\u0018m\u0001\u001a\u0004\u0014\u0000s\u001e\u001a\u001f\u0019x\u0003\u0015\u0014|\u001c\r\u007fs!MM$g(X}|co,0.|>Nh|{~srh|hDihw{ MGEP%IR\\LX+FBGA0cwrp|xpGjnzh=_L`3b\u000c\ne$i\u0017<?\"(mso\"\u007f\r!142>6>\u0005((<*\u000054+'d\n\u0014\u0003\r\u001bj\u0009\u0015m,a\u000f86"), null);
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
			SQLiteStatement bookUpdateStatement = this.database.compileStatement(StringDecryptor.regionMatches("VTAGSM)hdcfQf~w}3GPB7G{utwp\u007fmk!?#;)&Xjfe`al|dOdbwuassGxn;!=!?\u0017\u0009\u0007\u0011\u0001e\u00192= .kqmq", 3));
			bookUpdateStatement.bindString(1, "");
			bookUpdateStatement.bindString(2, String.valueOf(0));
			bookUpdateStatement.bindString(3, bookKey);
			bookUpdateStatement.execute();
			SQLiteStatement statement = this.database.compileStatement(SubstringDecryptor.substring(9, "MOGIYK/VC]^4gsv|pt|Cnj~t!UKAWC'W{ojhd`hObfr`Jcbq}:&<\""));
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
		String sql = SubstringDecryptor.substring(6, "SWLH^N,oa`{N{}rz6D]M:Dxriqlncgaa&:(") + (enabled ? 1 : 0)
				+ SubstringDecryptor.substring(261, "%QOM[O")
				+ SubstringDecryptor.substring(4, "$Zsram")
				+ StringDecryptor.regionMatches("fzhv", -26);
		this.database.execSQL(sql, new String[] { bookKey });
	}

	@Override
	public boolean containsBook(String bookKey) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(-23, "\u001a\u000f\u0007\u0009\u000e\u001ao\u0013\u001e\u0007\u001d\u0000}|~x\u001f\u0008\u0014\u0011}<0oj]jjci'_AOYI-Qzexv3)5)"), new String[] { bookKey });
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
			this.database.delete(SubstringDecryptor.substring(1265, "3=<?&\u0009;7:;7"), StringDecryptor.regionMatches("^wvma&:(6", 1025), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	public void setPosition(String bookKey, int position) {
		try {
			this.database.execSQL(SubstringDecryptor.substring(181, "@FSYM_;~rqt3\u001e.,'$*g\u001b\u000c\u001ek\u0013)'< =3*\u000b:$3=+zf|b~\u0008\u0008\u0004\u0010\u0006d\u001a32!-jvlr"), new Object[] { Integer.valueOf(position), bookKey });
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
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("OXRZCU\"@KPHS ##+J_AB0s}|\u007ffI{wz{w<JVZ\u0012\u0004b\u001c&*),;!/'*\u0012'+plrl", 156), new String[] { categoryId.toString() });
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
			this.database.compileStatement(StringDecryptor.regionMatches("GAICSM)LYC@.}upvzzrIdlxn", 3)).execute();
			this.database.compileStatement(StringDecryptor.regionMatches("SWLH^N,oa`{N{}rz6D]M:D~rqtm`ph$8&I]EF',Rl`\u007fz\u007frf~Ibh}{oyyA~4a\u007fc\n\u0010\n\u000b", 6)).execute();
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
			this.database.delete(StringDecryptor.regionMatches("gihcVcejb", 5), SubstringDecryptor.substring(-23, "\u0016?>%)nrpn"), whereArgs);
			this.database.delete(StringDecryptor.regionMatches("1;:=$\u0007558=1", 115), StringDecryptor.regionMatches("[psnl)7+3", 4), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public long getStoredTime(String bookKey) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(3, "PAICD\\)Uyiljf~vM``tbHmi~zhxz@au\"EVJK'zlkoeciPcesg4B^RJ\\:Dnx\u007f{)/%\u001c71'3\u0017<?\"(msoo"), new String[] { bookKey });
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
		this.database.delete(StringDecryptor.regionMatches("akjmXagld", 3),
				DatabaseHelper.buildInClause(StringDecryptor.regionMatches("Yr}`n", 6), whereArgs.length), whereArgs);
	}

	@Override
	public void deleteBookState(BookEntry book) {
		try {
			String[] whereArgs = new String[] { book.getKey() };
			this.database.delete(StringDecryptor.regionMatches("dry}su{Bmkau", 22), SubstringDecryptor.substring(3, "\\v`gcagmT\u007fyo{Odgzp5+7'"), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean saveRemoteValue(String bookKey, String value, long time) {
		// the server's newer bookmark of the book
		this.database.execSQL(StringDecryptor.regionMatches("\u0018\u001e\u000b\u0011\u0005\u0017s6:9<\u000704=3}\r\u001a\u0014a\u001d!+*-*);!kqmqcp\u000e0<;>;6*2\u0005.,9?+ee]bp%;'7)]CI_K/Odgzp5+7'", 77), new Object[] { value, String.valueOf(time), bookKey });
		return true;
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
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(90, "\u0009\u001e\u0010\u0018\u001d\u000b`\u0005\u000b\u0010\u0010\u000c\u0008\u0004\u001ci\u0015)#\"%<84>5\u000b<2w\u001e\u000b\u0015\u0016|?10kr]okfgk"), null);
		try {
			while (cursor.moveToNext()) {
				categories.add(cursor.getLong(cursor.getColumnIndex(StringDecryptor.regionMatches("\n4872)3918\u0000)%", 85))));
			}
			return categories;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void markOpened(String bookKey) {
		try {
			String sql = StringDecryptor.regionMatches("^\\IO[U1p|{~I~v\u007fu;OXJ?\u001f.2&* \"\u0018)=jvlrbo\u000f<=7=3?2<\u0006;/|`~``\u0016\n\u0006\u0016\u0000f\u0018=<#/lpnp", 43);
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
			values.put(StringDecryptor.regionMatches("ZjhkhfTjdbj~p\u007fv", 5), path);
			return this.updateWithValues(StringDecryptor.regionMatches("xtsvAvngm", 26), values,
					SubstringDecryptor.substring(55, "Hmls\u007f< > "), new String[] { book.getKey() });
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
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(473, "\n\u001f\u0017\u0019\u001e\n\u007f\"ohod)h\u0018*&% ?%+#6\u000e;7xu:y\u0007=3(,1?&_npgaw*'{'UqcbejuawaK`c~|5:h2Bdpojgft`tX{}eymjk#0b<Lnzy|}|j~nBmk!5'od7h\u0018:,+/%#)\u001f\">5!1&%{x+t\u0004:4063)''\u0016 '#!'-gl?`\u0010\"437=;1\u0008+-;/\u0003(.;augg[dr+(@LEYAB'r?Mtq{drk5:<;4>^S!]daktb{%*BJC[C\\9p=KyytyuE}uq{q!,'odb$('\"\u0015ll12o2\u007f\r&!<2~x\u0018\u0009{\u000311<!-\u001d%-)#))$/k\n\u001f\u0001\u0002p3=<?\n?9>6z\u001a\u000f}<\u007fLDDW$JSSM[*ACD@/r~}xgJzx{xv;]N>s NL#f+Yr}`n+1-b!Odgzp5ZR^M:TII[M`\u000b\r\n\ne\u001c\u0008\u0007i\u000b\u0018l>n\u0000\u001eq0}\u000b #><yg{/s\u0001%/.)&!5#5\u0017<?\"(m\u0002\n\u0016\u0005r\u001c\u0001\u0001\u0013\u0005x\u0013\u0015\u0012\u0012},:aekmcZusi}*J_-|/__2q:Jcbq}:&<o0@rdcgmkaX{}k\u007fSx{ft1E[QGS7z7Enitz?}a}"), new String[] { bookKey });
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
			SQLiteStatement bookUpdateStatement = this.database.compileStatement(StringDecryptor.regionMatches("\u0018\u001e\u000b\u0011\u0005\u0017s6:9<\u000704=3}\r\u001a\u0014a\u001d!+*-*);!kqmqcp\u000e0<;>;6*2\u0005.,9?+ee]bp%;'7)]CI_K/Odgzp5+7'", 77));
			bookUpdateStatement.bindString(1, bookmarkKey != null ? bookmarkKey : "");
			bookUpdateStatement.bindString(2, bookmarkKey != null ? String.valueOf(time) : "");
			bookUpdateStatement.bindString(3, book.getKey());
			bookUpdateStatement.execute();
			SQLiteStatement updateStatement = this.database.compileStatement(StringDecryptor.regionMatches("GACT@G4ZD7J\\JW]^[?\u0009\u000f\u0016\u000cd7#&, $,\u0013>:.$qz\u000c&07317=\u0004/)?+\u001f47* if\u0018:,+/%#)\u001f\">5!1&%{x\u0006<224-7eePfeaoio%*T~hoky\u007fuLgawcGlj\u007f}i{{_`v*$SGK]LY+$2\"//=2,85)>", -82));
			updateStatement.bindString(1, book.getKey());
			updateStatement.bindString(2, String.valueOf(bookmarkIndex));
			String statementStr = isFinished ? "1" : "0";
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
			values.put(StringDecryptor.regionMatches("\u000874<\u0004,<9:\u001f7+&3\u001a2>8,", 87), pageViewType.toString());
			return this.updateWithValues(StringDecryptor.regionMatches("gihcVcejb", 5), values,
					StringDecryptor.regionMatches("\u0008-,3?|`~`", 119), new String[] { bookKey });
		} catch (StoreQueryError e) {
			return false;
		}
	}

	@Override
	public BookEntry[] getBooks() {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(6, "UBDLI_,o %<1~=Kwyxsjr~p{Avd-\"o*Zbn{yfjuRa}tt`?4f8Hbvupyxnz2\u001e76-!jg;g\u00151#\"%*5!7!\u000b&\"8*8=>p}-q\u001f;-,/ #7-;\u001588,:*|q }\u000b'36<04<\u000c/18rdqp(%t)Wocee~fjtCwrp|xp49h5Co{~dhld[vrf|V\u007f{hlzjtNsg85_QVLVW4\u007f0@'$,1!6jgonck\r\u001en\u001074<!1&zw\u0011\u001f\u0014\u000e\u0010\u0011v=n\u001e.,'$*\u0018. &.\",#*|qu1;:=\u0008\u007fy&'|?p\u0000utkg-%GT(VfdolbPvx~vzt{r8_HTQ=|poj]jjci'IZ*i,AKID1]F@PD7RVSU<\u007fqp+2\u001d/+&'+h\u0008\u0019k m\u0001\u0001p3|\u000c! ?3xdz7r\u0002+*)%b\u000f\u0001\u0003\u0012g\u0007\u001c\u001e\u000e\u001em\u0004\u0000\u0019\u001fr\u0009\u001b\u001av\u0016\u000by){\u0013\u0013~=.^wvma&:(z$TvbadutbvfJcbq}:WY[J?OTVFV%LHAG*yiljf~vM``tb7YJ:i<RP?\"o\u001d61,\"gui8e\u0013?+.48<4\u000b&\"6,\u0006/.59~\u0010\u0012\u0005\u0007\u0011d\u0007\u001fg*g\u0015\"("), null);
		try {
			BookEntry[] books = new BookEntry[cursor.getCount()];
			while (cursor.moveToNext()) {
				boolean isBookmarkItem = StringDecryptor.regionMatches("{", -53)
						.equals(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Sd}Pcp\u007fcxp", 44))));
				BookEntry book;
				if (isBookmarkItem) {
					book = new BookmarkItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("Dihw{", 315))));
				} else {
					book = new BookItem(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(-48, "\u000f$':0"))));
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
			String sql = StringDecryptor.regionMatches("\u0016\u0014\u0001\u0007\u0013\ri($#&\u0011&>7=s\u0007\u0010\u0002w\u0007=5,211>ddf#9%6'_AOYI-Qzexv3)5)", -29);
			this.database.execSQL(sql, new String[] { entry.getKey() });
			new RecordDao(this.database).deleteByKey(entry.getKey());
		} catch (StoreQueryError e) {
		}
	}

	public boolean deleteEntries(String bookKey) {
		try {
			this.database.beginTransaction();
			SQLiteStatement statement = this.database.compileStatement(StringDecryptor.regionMatches("UW_QAS7^KUV<\u007fqpklcqo%QOM[O+Soa`{N{w4(6(", 2961));
			statement.bindString(1, bookKey);
			statement.execute();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
		return true;
	}

	// After the sync took the server's newer reading state: the book keeps its download record (ZOO); the
	// state itself is the book's row (BookRepository's other names of this call end in deleteDownload).
	@Override
	public void deleteRecordById(String bookKey) {
	}

	@Override
	public void deleteDownload(String bookKey) {
		try {
			String[] whereArgs = new String[] { bookKey };
			this.database.delete(StringDecryptor.regionMatches("\u001d\u0007\u0006", -25), SubstringDecryptor.substring(137, "Vpdcfkj`t`La`\u007fs8$:$"), whereArgs);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void deleteAll() {
		try {
			this.database.delete(StringDecryptor.regionMatches("akjmXagld", 1443), null, null);
			this.database.delete(SubstringDecryptor.substring(2205, "\u007fqpkr]okfgk"), null, null);
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public boolean isFlagSet(String bookKey) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("\u0012\u0007\u000f\u0001\u0006\u0012g\u0017/#%%>&*4\u0003720<80x\u001f\u0008\u0014\u0011},:aekmcZusi}*\\DH\\J0N`vuq\u007fy\u007fFio}iAjuhf#9%9", 2401), new String[] { bookKey });
		cursor.moveToFirst();
		try {
			return cursor.getString(0).equals(StringDecryptor.regionMatches(" ", 17));
		} finally {
			cursor.close();
		}
	}

	@Override
	public void removeByKey(String bookKey) {
		try {
			String sql = SubstringDecryptor.substring(-61, "\u0007\u0001\u0009\u0003\u0013\ri\u000c\u0019\u0003\u0000n-?>9\u000c=;08x\u000e\u0012\u001e\u000e\u0018~\u000054+'dxfx");
			this.database.execSQL(sql, new Object[] { bookKey });
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public int getPosition(String bookKey) {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("UBDLI_,Rjfca~rmJye||h;ZOQR cmlovYkgjkg,ZFJBT2La`\u007fs8$:$", 6), new String[] { bookKey });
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
		String sql = StringDecryptor.regionMatches("CT^VWA6Hzvupq|lt_trgeqccWh~+J_AB0s}|\u007fJ\u007fy~v:LTXLZ`\u001e76-!fzhv", 16);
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
			return this.database.rawQuery(StringDecryptor.regionMatches("UBDLI_,o %<1~=Kwyxsjr~p{Avd-\"o*Zbn{yfjuRa}tt`?4f8Hbvupyxnz2\u001e76-!jg;g\u00151#\"%*5!7!\u000b&\"8*8=>p}-q\u001f;-,/ #7-;\u001588,:*|q }\u000b'36<04<\u000c/18rdqp(%t)Wocee~fjtCwrp|xp49h5Co{~dhld[vrf|V\u007f{hlzjtNsg85_QVLVW4\u007f0@'$,1!6jgonck\r\u001en\u001074<!1&zw\u0011\u001f\u0014\u000e\u0010\u0011v=n\u001e.,'$*\u0018. &.\",#*|qu1;:=\u0008\u007fy&'|?p\u0000utkg-%GT(VfdolbPvx~vzt{r8_HTQ=|poj]jjci'IZ*i,D@AUC2Y[\\X70J_WY^J?\u001f47* if\u0018, 9; ,7\u0010?#66&yv\u0008:650/5;3&\u001e+'d\u0003\u0014\u0008\u0005i($#&=\u0010<>128u\u0001\u001f\u001d\u000b\u001f{\u0003?10krjfhcYnl)7+3-[AY^\\3UYZ7K\\V^_I>@utkg(%YcazzgmtQ`buwa85Iuwvqhtxry\u001f(&c\u0002\u0017\u0009\nh;/%8,\"\u00102>=8'\n:8;86{\u000b\u0015\u001b\r\u0005a\u001d!+*-4 ,&-\u0013$*omqmzt\u0014\u0005w4y\u0015\u0015|?p\u0000utkg$8&k&V\u007f~ei.CUWF3[@BRJ9PTUS>EON\"BW%u'GG*i\"R{zyu2.4f8Hbvupyxnz2\u001e76-!f\u000b\r\u000f\u001ek\u0003\u0018\u001a\n\u0002q\u0018\u001c\u001d\u001bv%=8>22:\u0001,4 6c\u0005\u0016f5h\u0006\u0004k.c\u0011:%86siu$y\u0007+?:8408_rvbpZsram*D^IK]0SK3x;Isqjjw}dApregq", 6),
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
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("UBDLI_,Rl`\u007fz\u007frf~6QJVW;~rqt_hlek%QOM[O+Sx{ft1/3+", 6), new String[] { bookKey });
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
			String sql = SubstringDecryptor.substring(3, "VTAGSM)hdcfQf~w}3GPB7Gj\u007fiuxm@nn\">$:*'W\u007fegy`kP|ppvx5+7'9MSYO[?\u001f47* e{gw");
			this.database.execSQL(sql, new String[] { String.valueOf(book.getVolumeNumber()), book.getVolumeLabel(), book.getKey() });
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public void markFetched(String bookKey) {
		try {
			String sql = SubstringDecryptor.substring(817, "DBWUAS7zvupCtpy/a\u0011\u0006\u0010e\u0019*'-#-%(*\u00101%rntjv\u0000\u0010\u001c\u0008\u001e|\u0002+*)%b~dz");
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
			if (storedStatus != null && storedStatus.getState() < status.getState()) {
				if (AppLog.enabled) {
					AppLog.warn(SubstringDecryptor.substring(43, ""));
				}
				BookEntry book = findBook(status.getBookKey());
				if (book != null && book.getVolumeNumber() != null) {
					book.setVolumeNumber(Integer.valueOf(book.getVolumeNumber().intValue() - 1));
					updateVolumeInfo(book);
				}
			}
			recordDao.save(status);
			if (AppLog.enabled) {
				AppLog.info(StringDecryptor.regionMatches("", 435) + status.getBookKey()
						+ SubstringDecryptor.substring(-21, "") + status.getFlags()
						+ SubstringDecryptor.substring(3, "") + status.getState());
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
			String sql = StringDecryptor.regionMatches("VCKMJ^++kocct53UF6HqjEh}pnse-\"\\qpoc$)Uoe~~cqhM|fqse8_HTQ=|p/*1\u001c(*%&$i\u001d\u0003\u0009\u001f\u000bo\u000f3=<?&>24?\u000528}c\u007f\u007fa\r\u0011\u0000\u0000\u0014g\n\u0010j\u0014($=?<0+\u000c;'22*", 5);
			return this.database.rawQuery(sql, new String[] { categoryId.toString() });
		} catch (StoreQueryError e) {
			return null;
		}
	}

	@Override
	public void purgeOld() {
		try {
			String sql = StringDecryptor.regionMatches("VTAGSM)hdcf}P|~qrx5ERL9Eysrulhdne[lb'5)5", 3);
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
		BookEntry book = findBook(bookKey);
		return book != null && saveBookEntry(book, bookmarkKey, time, bookmarkIndex, isFinished, localTime);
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
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(3, "PAICD\\)h%&!.c>Np|{~e\u007f}u|Duy2?l/]gmvvkipUd~ik}<1a=Koyxs|\u007fkyoAj5(&od6h\u00182&% )(>*\"\u000e!';'70=uz(r\u0002$0/*'&4 4\u0018;=+?)an=~\u000e 651?9?\u0009(4;/;,s-\"q*Z`nf`ycii\\jqu{}s96e6Fh~}ywqg^qweqYrxmk\u007fiiQnd=2ZR[C[T1x5Cz{q2$1odbanh\u0008\u0019k\u0013*+!\"4!\u007ft\u001c\u0010\u0019\r\u0015\u0016s>s\u00013/\"#/\u001b#/+-'+&)anh2>=8\u000brv+$y8u\u0003(+6d(\"BW%YkgjkgSkgcu\u007fs~q5PEWT:ysru@iodl$DU'j)FNJY.@EEWA4_Y^V9xtsvm@,.!\"(e\u0007\u0014h%j\u0004\u0002m,a\u000f$':0ukw4w\u0005.)4:\u007f\u000c\u0004\u0004\u0017d\n\u0013\u0013\r\u001bj\u0001\u0003\u0004\u0000o\n\u001e\u001ds\u0015\u0006v$x\u0016\u0014{>s\u0001*uhf#9%u)Wsedghk\u007fucMfa|r7T\\\\O<RKKES\"IKLH'zlkoeciPcesg4TE7j9UU<\u007f0@54+'dxf5f\u00168.-)'!7\u000e!'5!\u0009\"-0>{\u000b\u0015\u001b\r\u0005a m\u001b535+!+8))nrp`r\u001c\u0006\u0011\u0013\u0005x\u001b\u0003{>s\u00016d"), null);
		try {
			BookmarkItem[] items = new BookmarkItem[cursor.getCount()];
			while (cursor.moveToNext()) {
				BookmarkItem item = new BookmarkItem(cursor.getString(cursor.getColumnIndex(SubstringDecryptor.substring(47, "Ped{w"))));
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
			this.database.delete(StringDecryptor.regionMatches("jfe`\u007fRb`sp~", 40), StringDecryptor.regionMatches("\\fjil{aogjRgk0-2#", 3), null);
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
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("\u000c\u0005\r\u0007\u0000\u0010e$ibej'b\u0012, ?:!;190\u00081=v{0s\u0001;irroe|Yhzmoy -}!Ok}|\u007fpsg}kEnitz3 r,\\~jilmlzn~R}{\u007fcstq96d6F`tsv{z0$0\u001c71'3-ej9b\u0012<*15;=3\u0005$8?+?(/q~-n\u001e$**,5/--\u0018.-)'!7}r!z\n$29=35;\u0002-+au]vtagsmmUjx!.FV_G_X=t9G~\u007funxm3 &%*$DU'Wnoe~h}#0XT]AYZ?z7Ews~\u007fs\u001f'+/!+'*-ejl.\"!$\u000fvr/(u4y\u0007,/28t~\u001e\u0013a\u001d/+&'+\u0017/#')#/\"5q\u0014\u0001\u001b\u0018v5761\u00045380 @Q#f%OIFLX+FBGA09AVXPUC8Fonuy2?_ekptig~Wfxoi\u007f\"/Os}|\u007ff~rt\u007fErx=XM\u000f\u000cb!+*-4\u0017%%(-!n\u0018\u0018\u0014\u0000\u0016t\n4872)3918\u0000)%b~dzf\u0012\u0006\u0000\u0005\u0005l\u000c\u0002\u0003p\u0002\u0017\u001f\u0011\u0016\u0002w\u0007,/28q~\u0000dhqshd\u007fXg{nn~!.Pr~}xg}s{~Fs\u007f<[LPM!pfjqgkWkedg~Qc\u007frs\u007f4B^RJ\\:D~rqt3)'/\"\u001a/#htjtem\u000f\u001cp=r\u001c\u001au4y\u0007,/28}c\u007f,o\u001d61,\"g\u0004\u000c\u000c\u001fl\u0002\u001b\u001b\u0015\u0003r\u0019\u001b\u001c\u0018w\u0002\u0016\u0015{\u001d\u000e~, NL#f+Yr}`n+1-}!Ok}|\u007fpsg}kEnitz?LDDW$JSSM[*ACD@/btsw}{qHkm{o<\\M?2a\r\rd'h\u0018=<#/lpn=~\u000e 651?9?\u0006)/=)\u0001*5(&c\u000b\u0017\u0002\u0002\u001ai\u0008\u0012l!`\u001048!#84/\u00087+>>.", 95),
				new String[] { categoryId.toString(), categoryId.toString() });
		try {
			BookmarkItem[] books = new BookmarkItem[cursor.getCount()];
			while (cursor.moveToNext()) {
				BookmarkItem book = new BookmarkItem(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("\u001b03.,", 100))));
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
			String sql = SubstringDecryptor.substring(-71, "LJ_]I[?\".-(\u001b,(!'i\u0019\u000e\u0018m\u0011+?&<?;422<yg{l}\u0009\u0017\u0005\u0013\u0007c\u001b03.,iwks");
			this.database.execSQL(sql, new String[] { book.getKey() });
			new RecordDao(this.database).deleteByKey(book.getKey());
		} catch (StoreQueryError e) {
		}
	}

	@Override
	public String lookupString(String bookKey) {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(-37, "\u0008\u0019\u0011\u001b\u001c\u0014a\u001d;+7\u00197 ;+8)m\u0008\u001d\u001f\u001cr1;:=\u000817<4|\n\u0016\u001aRD\"\\qpoc(4*4"), new String[] { bookKey });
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
		values.put(StringDecryptor.regionMatches("\u0008-,3?", 2679), book.getBookId());
		values.put(SubstringDecryptor.substring(1595, "Dhtjs%"), book.getTitle());
		values.put(SubstringDecryptor.substring(-51, "\u0012:&$=7\u000c?486"), book.getTitleKana());
		values.put(SubstringDecryptor.substring(783, "Pqdf{{g"), book.getAuthor());
		values.put(SubstringDecryptor.substring(132, "[dss`fxTgl`n"), book.getAuthorKana());
		values.put(StringDecryptor.regionMatches("YdgdzjbtQaq|w", 6), book.getPublisher());
		values.put(StringDecryptor.regionMatches("Zubz`oxSdj", 5), book.getSeriesId());
		values.put(StringDecryptor.regionMatches("\u001e1&6,#4\u0017'+&)", 97), book.getSeriesTitle());
		values.put(StringDecryptor.regionMatches("[vcualyTbb", 4), Integer.valueOf(book.getVolume()));
		values.put(StringDecryptor.regionMatches("Or}eqgI~ux}~Chls", 16), book.getCoverUrl());
		values.put(SubstringDecryptor.substring(139, "Txe{br\u007fszxJ\u007fzy~\u007fDior"), book.getThumbnailUrl());
		values.put(SubstringDecryptor.substring(6, "Ycg~dgcljPec~"), book.getDownloadUrl());
		values.put(StringDecryptor.regionMatches("\u0004:2,2!5", 91), book.getFormat());
		values.put(SubstringDecryptor.substring(3, "\\eprog{y"), serializeEntries(book.getCreators()));
		values.put(StringDecryptor.regionMatches("Yw}kfb\u007feQkqew", 6), DatabaseHelper.toColumnValue(purchase.getBookInfo().getReleasedAt()));
		values.put(StringDecryptor.regionMatches("Xx{eoynzPyu", 7), book.getProductId());
		values.put(StringDecryptor.regionMatches("\u001f(1\u001c7$+7$,", 64), Integer.valueOf(book.isTrial() ? 1 : 0));
		values.put(SubstringDecryptor.substring(93, "\u0002.-/%7 0\u001a#?8%+%-9' >\u000e66 4?;+"), book.getDescription());
		values.put(StringDecryptor.regionMatches("Avs^rqajtcm{", 30), Integer.valueOf(book.isPreorder() ? 1 : 0));
		values.put(SubstringDecryptor.substring(4, "[atjW}cfiRbf}xf"), DatabaseHelper.toColumnValue(purchase.getBookInfo().getExpiresAt()));
		values.put(StringDecryptor.regionMatches("Cyqh.--\" $$+-", -68), Integer.valueOf(book.isDownloadable() ? 1 : 0));
		values.put(SubstringDecryptor.substring(98, "\u001d/%1#4<\u0016<.>>' >"), Integer.valueOf(book.getFileVersion()));
		values.put(SubstringDecryptor.substring(58, "Exssjz.5\u001d7=5#"), book.getContentType());
		values.put(StringDecryptor.regionMatches("ZvfolUhcx`{", 1189), Integer.valueOf(book.getPageCount()));
		values.put(SubstringDecryptor.substring(-2, "\u0001-aukmc"), Double.valueOf(book.getRating()));
		values.put(StringDecryptor.regionMatches("Ew}syj!&'", -70), book.getLanguage());
		values.put(SubstringDecryptor.substring(5, "ZjfjlfTblcj"), book.getLabel());
		values.put(SubstringDecryptor.substring(84, "\u000b'36<04<\u000397-%\"6*++"), Integer.valueOf(book.getReadingDirection()));
		values.put(SubstringDecryptor.substring(6, "Y`mgxn\u007f"), book.getGenre());
		updateWithValues(SubstringDecryptor.substring(6, "dhgbUbbka"), values, SubstringDecryptor.substring(3, "\\qpoc(4*4"),
				new String[] { book.getBookId().toString() });
	}

	@Override
	public int getTotal() {
		Cursor cursor = this.database.rawQuery(StringDecryptor.regionMatches("PAICD\\)IDYCZ':82UFZ[7zvupCtpyo", 1155), null);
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
			values.put(SubstringDecryptor.substring(154, "EcsoAohscpa"), token);
			values.put(StringDecryptor.regionMatches("Ddrl@0)0\"7 \u001928-+?))\u0011.$", 59), String.valueOf(time));
			String[] whereArgs = new String[] { book.getKey() };
			return this.updateWithValues(StringDecryptor.regionMatches("m\u007f~yL}{px", 15), values, SubstringDecryptor.substring(153, "Fonuy>\" >"), whereArgs);
		} catch (StoreQueryError e) {
			return false;
		}
	}

	@Override
	public String[] getRemovedKeys() {
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(71, "\u0014\r\u0005\u000f\u0008\u0018m\u0011:%86s\u0012\u0007\u0019\u001ax;547.\u00013/\"#/d\u0012\u000e\u0002\u001a\u000cj\u0014.\"!$#97?2\n?3xed{c"),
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
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(139, "XIAKLD1~=K`c~|9\\ISP>7SDNFGQ&X}|co -Qkybb\u007fulIxj}\u007fi0=A}/.)0, *!\u0017 .k\n\u001f\u0001\u0002p3=<?&\u0009;7:;7|\n\u0016\u001a\u0012\u0004b\u001c&*),;!/'*\u0012'+plrlt\u0000\u0018\u001e\u0017\u0017z\u001a\u0010\u0011~\u000cEMG@P%Yr}`n',Rjfca~rmJye||h7<B|pojqkai`Xam*M^BC/bt|guyIuwvqhCqq|!-b\u0014\u000c\u0000\u0014\u0002h\u0016($#&='5=4\u000c=1vjxfs{\u001d\u000e~3`\u000e\u0010\u0007\u0001\u0017f\u0005\u0011i&e\u0013)'< =3*\u000b:$3=+"),
				new String[] { categoryId.toString(), categoryId.toString() });
		try {
			String[] keys = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				keys[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("La`\u007fs", 2835)));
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
		Cursor cursor = this.database.rawQuery(SubstringDecryptor.substring(175, "\\U]WP@5Iuwvqv}ou?\u0006\u0013\r\u000ed')(#\u0016#%*\"n\u0018\u0018\u0014\u0000\u0016t\n#\"1=zf|b"), new String[] { bookKey });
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
				BookEntry book = findBook(cursor.getString(cursor.getColumnIndex(StringDecryptor.regionMatches("[psnl", 4))));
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
