/*
 * Reads every book record from the local database, turns each one into a JSON object, and sends
 * them all in one BookshelfBatchRequest. On SUCCESS it starts a SyncDateRequest with the set ID,
 * transaction ID and set name the batch returned. The constructor opens one writable connection
 * and shares it between EpubDatabase2 (the book records) and EpubStore (the shelves).
 * onPostExecute passes the result to handleResult, which deletes the local records only on
 * SUCCESS.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 各本の情報をデータベースから読み出してjson化し、APIへ送信するタスク。
 */
public class BookshelfSyncTask extends AsyncTaskWrapper {
    /** APIへ送られる各情報を取得するためのデータベース。 **/
    private EpubDatabase2 database;
    /** データベースからの読み出し内容を保持しておく。 **/
    private String[] bookPaths;
    /** コンテキスト **/
    private final Context context;
    /** 送信の後にコミットする本棚の並び。 **/
    private final EpubStore shelves;

    /**
     * コンストラクタ。
     *
     * @param context
     *            コンテキスト
     */
    public BookshelfSyncTask(final Context context) {
        // The database is opened here, on the thread that creates the task, rather than in the
        // background step.
        this.context = context;

        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase writableDatabase = db.getWritableDatabase();
        database = new EpubDatabase2(writableDatabase);
        shelves = new EpubStore(writableDatabase);
    }

    @Override
    public Object doInBackground(final Object[] params) {
        try {
            // A ReaderFailureException becomes a null result, and handleResult logs null as its
            // own case.
            return syncInBackground((java.lang.Void[]) params);
        } catch (ReaderFailureException e) {
            return null;
        }
    }

    /**
     * データベース内の各本の情報をAPIへ送信する。
     *
     * @param params
     *            利用しない。
     * @return 結果
     */
    public ApiResult.ResultCode syncInBackground(final java.lang.Void... params) {
        // The UUID list is kept in a field, but only this method reads it.
        bookPaths = database.getAllUuids();
        ArrayList<JSONObject> bookVector = new ArrayList<JSONObject>();
        for (String uuid : bookPaths) {
            Map<String, String> sample = new HashMap<String, String>();
            BookFileInfo bookInfo = database.find(uuid);
            sample.put(SubstringDecryptor.decode(6, "dhgbCo"), bookInfo.getUuid());
            // File path and position are sent only for books that have been read. For example, a
            // book with lastRead 0 sends only uuid, progress, download flag and title. The path is
            // also skipped when it is empty.
            if (0 != bookInfo.getLastRead()) {
                if (!StringUtils.isEmpty(bookInfo.getFilePath())) {
                    sample.put(StringDecryptor.decrypt("u}ysGymr", 19), bookInfo.getFilePath());
                }
                sample.put(SubstringDecryptor.decode(5, "uita}cdb"), String.valueOf(bookInfo.getPosition()));
            }
            sample.put(SubstringDecryptor.decode(1647, "?\">5!1&%"), String.valueOf(bookInfo.getProgressPercent()));
            // The download state is sent as one of two fixed strings, not as a JSON boolean.
            sample.put(SubstringDecryptor.decode(36, "`jqidfkoii"), bookInfo.isDownloaded() ? StringDecryptor.decrypt("upva", 1537) : StringDecryptor.decrypt("%%)5\"", 99));
            sample.put(StringDecryptor.decrypt("qosdl", 5), bookInfo.getTitle());
            bookVector.add(new JSONObject(sample));
        }
        // Contextを持ったリクエストクラスの作成。
        JSONArray samples = new JSONArray(bookVector);
        // An empty database still sends a request, with an empty array.
        BookshelfBatchRequest request = new BookshelfBatchRequest(context, samples);
        try {
            // An ApiException from either call below is mapped: CONFLICT passes through, an
            // IOException cause becomes TIMEOUT, and anything else becomes SERVER_ERROR.
            ApiResult.ResultCode result = request.sendEntries();
            if (ApiResult.ResultCode.SUCCESS == result) {
                // This uses the fields parseJson filled in during sendEntries. If fetchDate throws
                // ApiException, the whole sync is reported as failed even though the entries were
                // already sent.
                new SyncDateRequest(request.setId, request.tranId, request.setName, shelves, context).fetchDate();
            }
            // The batch result is returned as is; fetchDate's own outcome is not reflected here.
            return result;
        } catch (ApiException e) {
            // 409: the set was deleted; no answer: the network
            return e.getResultCode() == ApiResult.ResultCode.CONFLICT ? ApiResult.ResultCode.CONFLICT
                    : e.getCause() instanceof IOException ? ApiResult.ResultCode.TIMEOUT : ApiResult.ResultCode.SERVER_ERROR;
        }
    }

    /**
     * APIへのアクセス処理が終了した後、その結果に応じたデータベースの更新を行う。
     *
     * @param result
     *            同期APIを読んだ結果。
     */
    @Override
    public void onPostExecute(final Object result) {
        try {
            handleResult((ApiResult.ResultCode) result);
        } catch (ReaderFailureException e) {
        }
    }

    public void handleResult(ApiResult.ResultCode result) {
        try {
            // The base class's post-execute step runs before any database change.
            super.onPostExecute(result);
            if (ApiResult.ResultCode.SUCCESS == result) {
                // Only SUCCESS clears the local records. RETRY, TIMEOUT, CONFLICT, SERVER_ERROR
                // and null all leave them in place.
                database.deleteAll();
                if (AppLog.DEBUG)
                    AppLog.logInfo(SubstringDecryptor.decode(91, ""));
                return;
            } else if (null == result) {
                if (AppLog.DEBUG) {
                    AppLog.logInfo(StringDecryptor.decrypt("", 225));
                }
                return;
            } else {
                if (AppLog.DEBUG)
                    AppLog.logWarning(SubstringDecryptor.decode(101, "") + result.toString());
                return;
            }
        } catch (ReaderFailureException e) {
        }
    }

}
