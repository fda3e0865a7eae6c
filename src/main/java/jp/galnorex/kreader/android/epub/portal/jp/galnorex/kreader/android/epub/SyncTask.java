package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListTask;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookEntry2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageSpaceChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本棚同期を行うタスククラス.
 */
public class SyncTask {
    private static String defaultPrefix;
    private String prefix = "";
    private static int limit;

    static {
        try {
            defaultPrefix = ApiResult.resolveUrl(SubstringDecryptor.substring(-9, "x=)/9=-7pmx-sqweoizo$`d}{"));
            limit = 50;
        } catch (final PortalNetworkFailure e) {
        }
    }

    private String url;
    private final Context context;
    private final BookRepository repository;
    private ProgressDialog progressDialog;

    /**
     * 同期データ取得のAPIアクセスに必要なパラメータを設定する
     *
     * @param context         Context
     * @param repository      本棚データを保存するBookRepository
     * @param progressDialog  進捗表示用のProgressDialog
     */
    public SyncTask(final Context context, BookRepository repository, final ProgressDialog progressDialog) {
        if (AppLog.DEBUG) {
            AppLog.logInfo(StringDecryptor.regionMatches("", 79) + Thread.currentThread().equals(context.getMainLooper().getThread()));
        }
        this.context = context;
        this.repository = repository;
        this.progressDialog = progressDialog;
        url = AppPreferences.getNextUrl(context);
        if (StringUtils.isEmpty(url)) {
            prefix = defaultPrefix;
        }
    }

    public static ProgressDialog dialogOf(SyncTask E) {
        return E.progressDialog;
    }

    /**
     * 同期を実施する
     *
     * @return 結果
     */
    public ResultCode sync(final Boolean v2LawError) throws DownloadException2 {
        SyncHandler handler = new SyncHandler();

        /* GETパラメータ作成 */
        String url = "";
        if (StringUtils.isEmpty(this.url)) {
            StringBuilder param = new StringBuilder();

            /* 取得件数 */
            param.append(SubstringDecryptor.substring(621, "r#.(\u0002;)1h") + limit);

            /* 前回同期fp */
            String fp = AppPreferences.getLastFp(context);
            if (!StringUtils.isEmpty(fp)) {
                try {
                    fp = URLEncoder.encode(fp, StringDecryptor.regionMatches("yyh\"(", 172));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                param.append(StringDecryptor.regionMatches("d%4x", 66) + fp);
            }

            url = prefix + param;
        } else {
            url = this.url;
        }

        /* 同期実施 */
        ResultCode result = handler.execute(url, context, repository, v2LawError);

        /* 続きがあれば継続する */
        if (ResultCode.SUCCESS.equals(result)) {
            while (ResultCode.SUCCESS.equals(result) && !TextUtils.isEmpty(this.url)) {
                try {
                    result = handler.execute(this.url, context, repository, v2LawError);
                } catch (DownloadException2 e) {
                    throw new PortalCheckedException(StringDecryptor.regionMatches("", -37) + e);
                }
            }
        }
        /* 失敗は成功として返す */
        if (ResultCode.FAILURE.equals(result)) {
            return ResultCode.SUCCESS;
        }
        return result;
    }

    public ResultCode run(final Boolean v2LawError) throws DownloadException2 {
        return sync(v2LawError);
    }

    /**
     * Set the url for the next sync request.
     *
     * @param url|{@code String} the url for the next sync request.
     */
    final public void setUrl(final String url) {
        try {
            this.url = url;
        } catch (final PortalNetworkFailure e) {
        }
    }

    /**
     * SyncApiの実行をするためのAbstract Class実装類
     */
    private class SyncHandler extends AuthenticatedRequestHandler {

        @Override
        public ResultCode parseBody(JSONObject jsonObject, Object... data) throws DownloadException2 {
            if (jsonObject.length() == 0) {
                return ResultCode.SUCCESS;
            }

            boolean notifyLawError = false;
            BookRepository repository = (BookRepository) data[0];
            Context context = (Context) data[1];
            boolean v2LawError = (Boolean) data[2];

            List<BookEntry2> archived = BookEntry2.parseList(jsonObject);
            if (archived != null) {
                BookListTask.addArchivedCount(repository.applyArchived(archived, context));
            }

            if (StringUtils.isEmpty(AppPreferences.getNextUrl(context)) && StringUtils.isEmpty(
                    AppPreferences.getLastFp(context))) {
                if (AppLog.DEBUG) {
                    AppLog.logDebug(StringDecryptor.regionMatches("", 6));
                }
                repository.prepareFullSync();
            }
            if (EpubApplication.runMode == 99) {
                return ResultCode.SUCCESS;
            }


            if (archived != null) {
                try {
                    if (repository instanceof EpubDatabase2) {
                        repository.updateBooks(context, archived, v2LawError);
                    } else {
                        repository.saveBooks(archived, v2LawError);
                    }

                    // 設定値が0以下の場合は処理しない
                    int libraryLimitNum = StorageSpaceChecker.parseLimit(
                            context.getSharedPreferences(context.getPackageName(),
                                    0).getString(
                                    SubstringDecryptor.substring(-38, "62>/?-9\r+.-1\u00082%"), ""), context);
                    if (libraryLimitNum > 0) {
                        String userId = AppPreferences.getStoredId(context);
                        String maxNum = StorageSpaceChecker.getCurrentId(context);
                        if (!StringUtils.isEmpty(userId) && !userId.equalsIgnoreCase(maxNum)) {
                            if (StringUtils.isEmpty(maxNum)) {
                                maxNum = StringDecryptor.regionMatches("5", 5);
                            }
                            AppPreferences.setStoredId(context, maxNum);
                            AppPreferences.setCurrentId(context, maxNum);
                            notifyLawError = true;
                        }
                    }

                    // ファイルが存在しない本の登録を削除する
                    if (notifyLawError) {
                        for (final BookEntry2 b : archived) {
                            final BookFileInfo info = repository.findBookFile(
                                    b.getDetail().getBookId());
                            if (info != null) {
                                if (!info.exists(context)) {
                                    repository.deleteBookFile(info);
                                    if (AppLog.DEBUG) {
                                        AppLog.logInfo(SubstringDecryptor.substring(6, "") + b.getDetail().getBookId());
                                    }
                                }
                            }
                        }
                    }

                    // 進捗を更新する
                    if (progressDialog != null) {
                        progressDialog.setProgress(progressDialog.getProgress() + archived.size());
                    }
                } catch (SQLException e) {
                    throw new DownloadException2();
                }
            }

            try {
                String nextUrl = JsonHelper.optString(StringDecryptor.regionMatches("kc\u007f|\\xg", 5), jsonObject);
                String fp = JsonHelper.optString(StringDecryptor.regionMatches("y0", 1855), jsonObject);
                SyncTask.this.setUrl(nextUrl);
                AppPreferences.setNextUrl(context, nextUrl);
                if (StringUtils.isEmpty(nextUrl)) {
                    AppPreferences.setLastFp(context, fp);
                }
            } catch (JSONException e) {
                throw new DownloadException2();
            }

            return ResultCode.SUCCESS;
        }

        public final ResultCode execute(final String url, final Context context, final BookRepository repository,
                final Boolean v2LawError)
                throws DownloadException2 {
            try {
                return super.request(url, null,
                        context, repository, context, v2LawError);
            } catch (final PortalNetworkFailure cy1) {
                return null;
            }
        }
    }
}
