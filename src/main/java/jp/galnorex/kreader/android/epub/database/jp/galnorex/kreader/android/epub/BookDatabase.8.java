package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfItem;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ItemResult;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookDetailKeys;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtil;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

// Rental lookups, bookshelf refresh, deletion and sorting helpers, and the rental column constants.
public class BookDatabase implements BookRepository {
    public static final String rentalTable = "rental_info";
    private Context context;
    public SQLiteDatabase database;
    public ReadingStateStore databaseHelper;
    public static final String rentalQuery =
            " SELECT _is_sample, _uuid, _display_order FROM (" +
                    "  SELECT 'false' AS _is_sample, _uuid, _display_order FROM rental_books_local AS l" +
                    "  LEFT OUTER JOIN RENTAL_ZOO AS unit" +
                    "    ON l._uuid = unit._zookeeper_uuid WHERE _bookshelf_id = ? )" +
                    "  ORDER BY _display_order;";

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
                    this.databaseHelper.removeFromOrder(this.getIdOf(uuid), id);
                    this.databaseHelper.assignBookshelf(book, BookRepository.NO_ID);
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
            this.insertValues(SubstringDecryptor.substring(273, ""), values);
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
            BookFileInfo[] books = this.queryRecordsById(id);
            for (int index = 0; index < books.length; index = index + 1) {
                BookFileInfo book = books[index];
                this.databaseHelper.assignBookshelf(book, BookRepository.NO_ID);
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
            this.databaseHelper.removeFromOrder(book.getDisplayOrder(), book.getBookshelfId());
            this.databaseHelper.insertIntoOrder(targetOrder, targetShelf);
            this.databaseHelper.relocateEntry(book, targetShelf, targetOrder + 1);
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
