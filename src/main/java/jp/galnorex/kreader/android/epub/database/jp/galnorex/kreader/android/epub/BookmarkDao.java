package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ReadingProgress;
import jp.cdjapan.ebook.android.R;

public class BookmarkDao implements PortalStore
{
    public static final String DEFAULT_VALUE = "";

    public static final String LOG_TAG = "";

    public SQLiteDatabase db;

    public BookmarkDao(SQLiteDatabase db)
    {
        this.db = db;
    }

    private long insertBookmark(String bookId, String title, String spine, int location, Double percent, long date)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(SubstringDecryptor.substring(2205, "B|poj]j`"), bookId);
            values.put(StringDecryptor.regionMatches("\u0017'+&)", -56), title);
            values.put(StringDecryptor.regionMatches("\u000e><74\">77", 2385), spine);
            values.put(SubstringDecryptor.substring(139, "T|lijOx|wqm"), location);
            values.put(StringDecryptor.regionMatches("Hh|hxysj", 567), (percent != null && percent != -1d) ? percent : null);
            values.put(StringDecryptor.regionMatches("\u001e73 $2\",\u0016+?", -31), date);
            return db.insert(SubstringDecryptor.substring(4, "fjilehx`"), null, values);
        }
        catch (BookshelfException e)
        {
            return 0;
        }
    }

    private Cursor queryPair(String keyKey, String spineKey)
    {
        try
        {
            return db.rawQuery(selectPairQuery(),
                    new String[]{ keyKey, spineKey });
        }
        catch (BookshelfException e)
        {
            return null;
        }
    }

    @Override
    public boolean hasPair(String keyKey, String spineKey)
    {
        try
        {
            int count = db.delete(StringDecryptor.regionMatches("wyxst{iw", 21),
                    StringDecryptor.regionMatches("\u0014.\"!$\u000f86siuiw\u0019\u0017\u001e{\u000311<auklj%;'7", 107), new String[]{ keyKey, spineKey });
            return count > 0;
        }
        catch (BookshelfException e)
        {
            return false;
        }
    }

    @Override
    public void removeAll(String[] books)
    {
        db.beginTransaction();
        try
        {
            for (String book : books)
            {
                removeEntry(book);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    @Override
    public void removeIds(List<Integer> ids)
    {
        try
        {
            String[] values = new String[ids.size()];
            for (int i = 0, l = values.length; i < l; i++)
            {
                values[i] = ids.get(i).toString();
            }
            db.delete(SubstringDecryptor.substring(3, "akjmji{a"),
                    DatabaseHelper.buildInClause(SubstringDecryptor.substring(4, "[lb"), values.length), values);
        }
        catch (BookshelfException ignored)
        {
        }
    }

    @Override
    public ReadingProgress getItem(Integer bookmarkId)
    {
        Cursor cursor = db.rawQuery(selectByIdQuery(), new String[]{ bookmarkId.toString() });
        try
        {
            if (cursor.getCount() == 0)
            {
                return null;
            }
            cursor.moveToFirst();
            return new ReadingProgress(cursor);
        }
        finally
        {
            cursor.close();
        }
    }

    @Override
    public void removeEntry(String rootKey)
    {
        try
        {
            db.delete(SubstringDecryptor.substring(245, "79834;)7"),
                    SubstringDecryptor.substring(5, "ZdhgbUbh-3//"), new String[]{ rootKey });
        }
        catch (BookshelfException ignored)
        {
        }
    }

    @Override
    public void saveItems(String storageKey, List<ReadingProgress> bookmarks)
    {
        for (ReadingProgress bookmark : bookmarks)
        {
            // A missing or invalid percent is taken over from the stored row
            if (bookmark.getPercent() == null || bookmark.getPercent().isNaN())
            {
                Cursor cursor = queryPair(storageKey, bookmark.getBookId());
                try
                {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0)
                    {
                        Double rate = DatabaseHelper.getDouble(cursor, SubstringDecryptor.substring(5, "Zvbzjoex"));
                        if (rate != null)
                        {
                            bookmark.setPercent(DatabaseHelper.getDouble(cursor, StringDecryptor.regionMatches("Zvbzjoex", 5)).doubleValue());
                        }
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        removeEntry(storageKey);
        for (ReadingProgress bookmark : bookmarks)
        {
            insertBookmark(storageKey,
                    bookmark.getTitle(),
                    bookmark.getBookId(),
                    bookmark.getPageIndex(),
                    bookmark.getPercent(),
                    bookmark.getUpdatedDate().getTime());
        }
    }

    @Override
    public void replaceItems(String keyKey, List<ReadingProgress> progresses)
    {
        for (ReadingProgress progress : progresses)
        {
            if (matches(keyKey, progress.getBookId()))
            {
                // A stored entry is only replaced when it is older than the given one
                if (!updateDate(keyKey, progress.getBookId(), progress.getUpdatedDate()))
                {
                    continue;
                }
                if (progress.getPercent() == null || progress.getPercent().isNaN())
                {
                    Cursor cursor = queryPair(keyKey, progress.getBookId());
                    try
                    {
                        cursor.moveToFirst();
                        if (cursor.getCount() > 0)
                        {
                            Double rate = DatabaseHelper.getDouble(cursor, SubstringDecryptor.substring(8, "Wyoyoh`{"));
                            if (rate != null)
                            {
                                progress.setPercent(DatabaseHelper.getDouble(cursor, StringDecryptor.regionMatches("Gi\u007fi\u007fxpk", 56)).doubleValue());
                            }
                        }
                    }
                    finally
                    {
                        cursor.close();
                    }
                }
                hasPair(keyKey, progress.getBookId());
            }
            insertBookmark(keyKey,
                    progress.getTitle(),
                    progress.getBookId(),
                    progress.getPageIndex(),
                    progress.getPercent(),
                    progress.getUpdatedDate().getTime());
        }
    }

    @Override
    public boolean exportImage(String key, String bookId, int position, int countTotal, Context context)
    {
        try
        {
            double percent = -1d;
            String name = context.getString(R.string.BOOKMARK_DEFAULT_NAME, countItems(key) + 1);
            if (countTotal > 0)
            {
                percent = ReadingProgress.percentOf(position, countTotal);
                name += " " + ReadingProgress.roundToInt(percent) + "%";
            }
            return -1 != insertBookmark(key, name, bookId, position, percent, System.currentTimeMillis());
        }
        catch (BookshelfException ignored)
        {
            return false;
        }
    }

    @Override
    public List<ReadingProgress> listByKey(String storageKey)
    {
        List<ReadingProgress> bookmarks = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectByBookQuery(), new String[]{ storageKey });
        try
        {
            while (cursor.moveToNext())
            {
                bookmarks.add(new ReadingProgress(cursor));
            }
        }
        finally
        {
            cursor.close();
        }
        return bookmarks;
    }

    @Override
    public List<ReadingProgress> listItems(String storageKey)
    {
        List<ReadingProgress> bookmarks = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectListQuery(), new String[]{ storageKey });
        try
        {
            while (cursor.moveToNext())
            {
                bookmarks.add(new ReadingProgress(cursor));
            }
        }
        finally
        {
            cursor.close();
        }
        return bookmarks;
    }

    @Override
    public List<ReadingProgress> listPairs(String keyKey, String spineKey)
    {
        List<ReadingProgress> bookmarks = listItems(keyKey);
        if (bookmarks.size() < 1)
        {
            bookmarks.add(ReadingProgress.fromTitle(spineKey));
        }
        return bookmarks;
    }

    @Override
    public int countItems(String storageKey)
    {
        Cursor cursor = db.rawQuery(countQuery(), new String[]{ storageKey });
        try
        {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
        finally
        {
            cursor.close();
        }
    }

    @Override
    public boolean hasEntry(String pairKey)
    {
        try
        {
            return countItems(pairKey) > 100;
        }
        catch (BookshelfException ignored)
        {
            return false;
        }
    }

    @Override
    public boolean isFlagged(String keyKey)
    {
        return countItems(keyKey) >= 100;
    }

    @Override
    public void saveProgress(String keyKey, String spineKey, double rate)
    {
        try
        {
            db.execSQL(updateProgressQuery(), new String[]{ String.valueOf(rate), keyKey, spineKey });
        }
        catch (BookshelfException ignored)
        {
        }
    }

    @Override
    public void saveText(String keyKey, String spineKey, String name)
    {
        try
        {
            db.execSQL(renameQuery(), new String[]{ name, keyKey, spineKey });
        }
        catch (BookshelfException ignored)
        {
        }
    }

    @Override
    public boolean matches(String leftKey, String rightKey)
    {
        Cursor cursor = db.rawQuery(existsQuery(), new String[]{ leftKey, rightKey });
        try
        {
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        }
        finally
        {
            cursor.close();
        }
    }

    @Override
    public boolean updateDate(String keyKey, String spineKey, Date updatedDate)
    {
        Cursor cursor = db.rawQuery(compareQuery(), new String[]{ keyKey, spineKey });
        try
        {
            if (cursor.getCount() == 0)
            {
                return false;
            }
            cursor.moveToFirst();
            Date localDate = new ReadingProgress(cursor).getUpdatedDate();
            return localDate.before(updatedDate);
        }
        finally
        {
            cursor.close();
        }
    }

    private String existsQuery()
    {
        return StringDecryptor.regionMatches("VCKMJ^+OB[AD98:4SDXU9xtsvs~rj\"TL@TB(VhdcfQft1/3+5WY\\9Ews~\u007fk).,cyey", 5);
    }

    private String selectByBookQuery()
    {
        return StringDecryptor.regionMatches("MZ\u000c\u0004\u0001\u0017dof\u0001\u001a\u0006\u0007k.\"!$=0 8t\u0002\u001e\u0012\n\u001cz\u0004>214\u001f(&cyeyg\u0007\u001b\u000e\u000e\u001em\u000c\u0016p\u000e'#04\"2<\u0006;/|\u0019\u001b\u000cC", 62);
    }

    private String selectListQuery()
    {
        return StringDecryptor.regionMatches("[LFNOY.%0W@\\Y5txwrwznv>HHDPF$ZdhgbUbh-3//1]APPD7Z@:Dl|yz\u001f(,'!=jg\u0017 .", 136);
    }

    private String selectByIdQuery()
    {
        return SubstringDecryptor.substring(124, "\u000f\u0018\u0012\u001aCU\")$CTHE)hdcfcnbz2D\\PDR8Fs\u007f< > ");
    }

    private String selectPairQuery()
    {
        return SubstringDecryptor.substring(4, "W@JBK]*!,K\\@]1p|{~{vjr:LTXLZ ^`lknYnl)7+3-OAT1M\u007f{vwcqvt;!=!");
    }

    private String countQuery()
    {
        return SubstringDecryptor.substring(-84, "_HBJSE2P[@XC033;ZOQR`#-,/('5#i\u001d\u0003\u0009\u001f\u000bo\u000f3=<?\n?3xdzd");
    }

    private String updateProgressQuery()
    {
        return SubstringDecryptor.substring(94, "\u000b\u000f\u0004\u0000\u0016\u0006d')(#$+9'm\u001d\n\u0004q\r#1'526-zf|b~\u0008HDPF$ZdhgbUbh-3//1S]P5I{wz{ourp?=!=");
    }

    private String compareQuery()
    {
        return StringDecryptor.regionMatches("VCKMJ^+&-H]_\\2q{z}zykq;KU[ME!]akjmXam*6,2.N^U2Lxzuvlpuu< > ", 5);
    }

    private String renameQuery()
    {
        return StringDecryptor.regionMatches("QUBF\\L*icbebqcy3GPB7Gw{vy=#??!UKAWC'WkedgRgk0,2,4TXS8Fvt\u007f|jv//b~dz", 4);
    }

    public interface BookmarkColumns extends BaseColumns
    {
        String KEY = "";

        String BOOK_ID = "";
        String LOCATION = "";
        String NAME = "";
        String POSITION = "";
        String CREATED_AT = "";
        String RATE = "";
    }
}
