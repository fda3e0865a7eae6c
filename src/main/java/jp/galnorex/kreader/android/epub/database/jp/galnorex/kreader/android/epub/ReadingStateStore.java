package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookmarkItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

/**
 * 書籍ごとの項目とラベルをデータベースに読み書きする.
 */
public class ReadingStateStore {
    private final SQLiteDatabase database;

    /**
     * コンストラクタ.
     * @param database データベース
     */
    public ReadingStateStore(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 項目を書き込む.
     * @param item 項目
     * @param bookId 書籍ID
     * @param rowId 行ID
     */
    private final void insertEntry(BookFileInfo item, long bookId, int rowId) {
        try {
            String statement = item instanceof BookmarkItem
                    ? SubstringDecryptor.substring(819, "")
                    : SubstringDecryptor.substring(48, "");

            database.execSQL(statement, new Object[]{
                    bookId,
                    rowId,
                    item.getName()
            });
        } catch (StoreAccessError var) {
        }
    }

    /**
     * ラベルを保存する
     * @param label ラベル
     * @param bookId 書籍ID
     * @param position ページ位置
     */
    public void saveLabel(String label, long bookId, int position) {
        try {
            database.execSQL(StringDecryptor.regionMatches("", 3), new Object[]{
                    bookId,
                    position,
                    label});
        } catch (StoreAccessError var) {
        }
    }

    /**
     * DBに書き込む.
     * トランザクションを用いて項目を保存する
     * @param item 項目
     * @param bookId 書籍ID
     * @param rowId 行ID
     */
    public void saveEntry(BookFileInfo item, long bookId, int rowId) {
        database.beginTransaction();
        try {
            String body = item instanceof BookmarkItem
                    ? SubstringDecryptor.substring(124, "")
                    : SubstringDecryptor.substring(1365, "");

            database.execSQL(body, new Object[]{
                    bookId,
                    rowId,
                    item.getName()
            });

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 項目を削除します. x が 0 以下なら何もしない.
     * @param x 項目
     * @param bookId 書籍ID
     */
    public void removeItems(int x, Long bookId) {
        if (x <= 0) return;

        try {
            String content = SubstringDecryptor.substring(5, "") + x + SubstringDecryptor.substring(-19, "") + SubstringDecryptor.substring(3, "") + StringDecryptor.regionMatches("", 6);
            database.execSQL(content, new String[]{bookId.toString()});

            content = StringDecryptor.regionMatches("", 1023) + x + StringDecryptor.regionMatches("", 4) + StringDecryptor.regionMatches("", 30) + StringDecryptor.regionMatches("", 34);
            database.execSQL(content, new String[]{bookId.toString()});
        } catch (StoreAccessError var) {
        }
    }

    /**
     * 書籍の項目をまとめて削除する.
     * @param bookId 書籍ID
     */
    public void removeAll(Long bookId) {
        try {
            String content = StringDecryptor.regionMatches("", 165);
            database.execSQL(content, new String[]{bookId.toString()});

            content = SubstringDecryptor.substring(3, "");
            database.execSQL(content, new String[]{bookId.toString()});
        } catch (StoreAccessError var) {
        }
    }

    /**
     * ラベルの更新.
     * @param label ラベル
     * @param bookId 書籍ID
     */
    public void updateLabel(String label, long bookId) {
        Cursor cursor = database.rawQuery(SubstringDecryptor.substring(96, ""), new String[]{Long.toString(bookId), Long.toString(bookId)});

        int ID = 0;

        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                ID = cursor.getInt(0);
            }

            saveLabel(label, bookId, ID);
        } finally {
            cursor.close();
        }
    }

    /**
     * 挿入
     * @param label ラベル
     * @param bookId 書籍ID
     * @param rowId 行ID
     */
    public void insertLabel(String label, long bookId, int rowId) {
        try {
            database.execSQL(SubstringDecryptor.substring(5, ""),
                    new Object[]{bookId, rowId, label});
        } catch (StoreAccessError var) {
        }
    }

    /**
     * 更新・挿入
     * @param item 項目
     * @param bookId 書籍ID
     */
    public void upsertEntry(BookFileInfo item, long bookId) {
        Cursor cursor = database.rawQuery(StringDecryptor.regionMatches("", 225), new String[]{Long.toString(bookId), Long.toString(bookId)});
        int ID = 0;

        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                ID = cursor.getInt(0);
            }

            insertEntry(item, bookId, ID);
        } finally {
            cursor.close();
        }
    }

    /**
     * 項目を削除
     * @param x 項目
     * @param bookId 書籍ID
     */
    public void removeByIndex(int x, Long bookId) {
        try {
            String content = SubstringDecryptor.substring(1551, "");
            database.execSQL(content, new Object[]{bookId, x});

            content = StringDecryptor.regionMatches("", 6);
            database.execSQL(content, new Object[]{bookId, x});
        } catch (StoreAccessError var) {

        }
    }

    /**
     * トランザクション内で二つの文を実行する
     * @param x 項目
     * @param bookId 書籍ID
     */
    public void resetFlags(int x, Long bookId) {
        database.beginTransaction();
        try {
            String content = StringDecryptor.regionMatches("", 142);
            SQLiteStatement stmt = database.compileStatement(content);
            stmt.bindString(1, String.valueOf(bookId));
            stmt.bindString(2, String.valueOf(x));
            stmt.execute();

            content = SubstringDecryptor.substring(627, "");
            stmt = database.compileStatement(content);
            stmt.bindString(1, String.valueOf(bookId));
            stmt.bindString(2, String.valueOf(x));
            stmt.execute();

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * DBに書き込む.
     * 検索で得た行IDで項目を保存する
     * @param item 項目
     * @param bookId 書籍ID
     */
    public void saveEntryById(BookFileInfo item, long bookId) {
        Cursor cursor = database.rawQuery(StringDecryptor.regionMatches("", 3), new String[]{Long.toString(bookId), Long.toString(bookId)});

        int rowId = 0;

        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                rowId = cursor.getInt(0);
            }

            saveEntry(item, bookId, rowId);
        } finally {
            cursor.close();
        }
    }
}
