package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookFileDownloader;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ItemResult;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.StringTable;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookDetailKeys;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

// Book database: transactional deletes, lookups and sync helpers.
public class BookDatabase implements ReadingProgressRepository
{
    public static final String EMPTY_TEXT = "";
    public static final String BLANK_TEXT = "";
    public static final String NO_TEXT = "";
    public static final String DEFAULT_TEXT = "";
    public SQLiteDatabase database;
    public DatabaseOpenHelper helper;

    private final void deleteBooks(BookFileInfo[] books, Context context) {
        this.database.beginTransaction();
        try {
            for (BookFileInfo book : books) {
                if (this.existsByKey(book.getKey())) {
                    final String[] array2 = { book.getKey() };
                    if (book == null) {
                        continue;
                    }
                    this.saveBookState(context, book, ReadingProgressRepository.NO_ID);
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
        final Cursor queryByIdWithContext = this.queryByIdWithContext(i);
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
                this.storeProgress(bookEntry2, 0);
                this.eraseItem(bookEntry2);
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
            return joinValues((String[]) list2.toArray(new String[0]));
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
}
