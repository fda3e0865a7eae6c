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
                    ? SubstringDecryptor.substring(819, "ZZFSEL9UI<O[O\u000c\u0000\u0001\u0006d\u000c\u0008\u0013\u0007i($#&=\u0010<>128u~\u0008:650/5;3&\u001e+'he\u0019#!::'-4\u0011 \"57!xu\u0009\"-0>r|\u000b\u001f\u0013UDQ#,:*'7%*4%")
                    : SubstringDecryptor.substring(48, "Y_AVFA6XJ9H^LQ_\\\u0005a\u000b\r\u0010\nf5-'>* \u0012, ?:!\u000c8:564yr\u0004>2143)'/\"\u001a/#di\u0015/%>>#1(\r<&13%ty\u0005.)4:v WCOQ@U' 6&+3!.09");

            database.execSQL(statement, new Object[]{
                    bookId,
                    rowId,
                    item.getKey()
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
            database.execSQL(StringDecryptor.regionMatches("VTAGSM)hdcf}P|~qrx5ERL9Eysrulhdne[lb'5)5',Rjfca~rmJye||h;!=!?\u0017\u0009\u0007\u0011\u0001e\u00192= .kqmq", 3), new Object[]{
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
                    ? SubstringDecryptor.substring(124, "\u0015\u0013\r\u001aRU\"LV%TBXEKHI-GAD^2q{z}dGuux}q>7_cmlovnbdoUbh!.PtxacxtoHwk~~n1>@54+'me\u0010\u0006\u0004\u001c\u000f\u0018leqcpn~sk|")
                    : SubstringDecryptor.substring(1365, "\u001c\u0018\u0004\u001d\u000b\u000e{\u0013\u000f~\r\u0005\u0011\u000e\u0002\u0007\u0000f\u000e\u0006\u001d\u0005k>( ;1=\r1;:=$\u0007558=1~w_cmlovnbdoUbh!.PtxacxtoHwk~~n1>@utkg-%PFD\\OX,%1#0.>3+<");

            database.execSQL(body, new Object[]{
                    bookId,
                    rowId,
                    item.getKey()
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
            String content = SubstringDecryptor.substring(5, "PVCI]O+nbadcN~|wtz7K\\N;Cywlpmcz[jtcm{*6,Rjfca~rmJye||h;7=") + x + SubstringDecryptor.substring(-19, "m\u0019\u0007\u0015\u0003\u0017") + SubstringDecryptor.substring(3, "#[gihczbn`kQft") + StringDecryptor.regionMatches("&:(6", 6);
            database.execSQL(content, new String[]{bookId.toString()});

            content = StringDecryptor.regionMatches("\nPECWA%tbf}kgSoa`{bM\u007f{vw{8J_O<Bzvsqnb}Ziullx+1-Qkybb\u007fulIxj}\u007fi<6>", 1023) + x + StringDecryptor.regionMatches("$RNBZL", 4) + StringDecryptor.regionMatches(">@bnmhwmcknVco", 30) + StringDecryptor.regionMatches("\">$:", 34);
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
            String content = StringDecryptor.regionMatches("ACKM]O+J_AB0s}|\u007ffI{wz{w<JVZ\u0012\u0004b\u001c&*),;!/'*\u0012'+plrl", 165);
            database.execSQL(content, new String[]{bookId.toString()});

            content = SubstringDecryptor.substring(3, "GAICSM)LYC@.}u\u007ffrxJtxwriDpr}~l!UKAWC'Wkedg~fj|wMzp5+7'");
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
        Cursor cursor = database.rawQuery(SubstringDecryptor.substring(96, "\u0013\u0004\u000e\u0006\u0007\u0011fo\u001b\u000c\u0006\u000e\u000f\u0019n\u000c\u001f\u0004\u001c\u0007|\u007f\u007fw\u001e\u000b\u0015\u0016|?10kr]okfgk(^BN^H.Pr~}xg}s{~Fs\u007f< > )!)#,VCKMJ^+OB[AD98:4SDXU9h~ri\u007fs\u001f#-,/6\u0019+'*+'l\u001a\u0006\n\u0002\u0014r\u000c6:9<+1?7:\u00027;`|b|m"), new String[]{Long.toString(bookId), Long.toString(bookId)});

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
            database.execSQL(SubstringDecryptor.substring(5, "LHTM[^+C_.]UA^RWP6^VMU;~rqts^nlgdj' Vhdcf}gu}tL}q:7G}shlq\u007ff\u001f.0'!7jg\u0017<?\"(dn\u0019\u0011\u001d\u0007\u0016\u0007u~htyew|bw"),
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
        Cursor cursor = database.rawQuery(StringDecryptor.regionMatches("\u0012\u0007\u000f\u0001\u0006\u0012g`\u001a\u000f\u0007\u0009\u000e\u001ao\u0013\u001e\u0007\u001d\u0000}|~x\u001f\u0008\u0014\u0011}<0ojq\\hjefd)]CI_K/Os}|\u007ff~rt\u007fErx=#??(\"($-UBDLI_,NAZ^E:9=5PEWT:iysj~,\u001e ,+.5\u0018$&)* m\u0019\u0007\u0015\u0003\u0017s\u000b7983*2>0;\u00016$a\u007fc{l", 225), new String[]{Long.toString(bookId), Long.toString(bookId)});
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
            String content = SubstringDecryptor.substring(1551, "Z@USGQ5txwriDpr}~l!QFP%YcazzgmtQ`buwa4(6H|pikp|g@/3&&6emgyi\u001d\u0003\u0009\u001f\u000bo\u000f3=<?&>24?\u000528}c\u007f\u007fa\u0003\r\u0000e\u0019#!::'-4\u0011 \"57!tkvh");
            database.execSQL(content, new Object[]{bookId, x});

            content = StringDecryptor.regionMatches("SWLH^N,\u007fkadp~Lvzy|kFvt\u007f|r?SDV#[aotxekrSb|kuc2.4Jr~kivzeBqm$$0coewg\u001f\u0001\u000f\u0019\u0009m\u0011-?>9 <0:1\u00070>{a}a\u007f\u0001\u000f\u0006c\u001b!/48%+2\u0013\"<+5#rmtj", 6);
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
            String content = StringDecryptor.regionMatches("[_TPFV4wyxsjEws~\u007fs RGW$Zbn{yfjuRa}tt`3)5Isqjjw}dAp2%'1dhfvh\u001e\u0002\u000e\u001e\u0008n\u00102>=8'=3;>\u00063?|`~``\u0000\u000c\u0007d\u001a\".;9&*5\u0012!=44 sjui", 142);
            SQLiteStatement stmt = database.compileStatement(content);
            stmt.bindString(1, String.valueOf(bookId));
            stmt.bindString(2, String.valueOf(x));
            stmt.execute();

            content = SubstringDecryptor.substring(627, "\u0006\u0004\u0011\u0017\u0003\u001dy(>2)?3_cmlovYkgjkg,^K[0NvzgezvaFuixxl?=!]gmvvkipUd~ik}0<2\"4B^RJ\\:D~rqt3)'/\"\u001a/#htjtl\u000c\u0000\u000bp\u000e6:'%:6!\u00065)88,\u007f~a}");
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
        Cursor cursor = database.rawQuery(StringDecryptor.regionMatches("PAICD\\)\"XIAKLD1Q\\A[B?20:]NRS?bnmhwZjhkhf+[EK]U1Mq{z}dp|v}Ctz?}a}jdnfo\u001b\u000c\u0006\u000e\u000f\u0019n\u000c\u001f\u0004\u001c\u0007|\u007f\u007fw\u001e\u000b\u0015\u0016|/;14 .\u001c&*),;\u0016&$/,\"o\u0007\u0019\u0017\u0001\u0011u\u00095761(4829_hf#9%9.", 3), new String[]{Long.toString(bookId), Long.toString(bookId)});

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
