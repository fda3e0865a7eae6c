package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import jp.galnorex.kreader.android.epub.bookshelf.BookshelfDesignBaseActivity;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiServiceException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ErrorInfo;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DatabaseSyncTask;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookshelfLoader;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthClient;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListTask;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.LoadingDialog;
import jp.cdjapan.ebook.android.R;

public class RefreshTokenTask extends AsyncTaskWrapper {

    public final BookshelfDesignBaseActivity activity;
    private Dialog dialog;
    private final EpubDatabase store;
    private boolean tokenRefreshed = false;
    private Handler handler;
    private Runnable runnable;

    public RefreshTokenTask(EpubDatabase store, BookshelfDesignBaseActivity activity) {
        this.store = store;
        this.activity = activity;
    }

    public RefreshTokenTask(EpubDatabase store, BookshelfDesignBaseActivity activity, boolean refresh) {
        this.store = store;
        this.activity = activity;
        this.tokenRefreshed = refresh;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return doInBackgroundTask((Void[]) params);
        } catch (BookshelfTaskException ex) {
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        try {
            showResult((Exception) result);
        } catch (BookshelfTaskException ex) {
        }
    }

    @Override
    public void onPreExecute() {
        try {
            super.onPreExecute();
            dialog = createDialog();
            dialog.setCancelable(false);
            dialog.show();

            this.handler = new Handler();
        } catch (BookshelfTaskException ex) {
        }
    }


    public Dialog createDialog() {
        try {
            return new LoadingDialog(activity);
        } catch (BookshelfTaskException ex) {
            return null;
        }
    }

    public Exception doInBackgroundTask(Void... args) {
        Exception e = null;
        if (new AuthClient(activity).isAuthenticated()) {
            // 認証済み
            try {
                ApiResult.ResultCode result = ApiResult.ResultCode.SUCCESS;

                if (this.store != null) {
                    SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(StringDecryptor.regionMatches("1!62(:,", 67), 0);
                    Boolean isAfterRestore = Boolean.valueOf(pref.getBoolean(SubstringDecryptor.substring(21, "|eV~m\u007fiNxmkosg"), false));
                    Boolean isPatch65 = Boolean.valueOf(pref.getBoolean(StringDecryptor.regionMatches("luWi}ic:8", 5), false));

                    if (isAfterRestore) {
                        this.store.markCompleted();

                        SharedPreferences.Editor ed = pref.edit();
                        ed.putBoolean(StringDecryptor.regionMatches("mvGa|lxYi~z`bt", 4), false);
                        ed.commit();
                    }
                    String[] list = this.store.listNames();
                    if (null != list && list.length > 0) {
                        new ErrorInfo(activity.getApplicationContext(), list, new ErrorInfo.Listener() {

                            @Override
                            public void onResponseReceived(Void result) {
                            }

                            @Override
                            public void onResponseFailed(ApiServiceException expt) {
                                /* DO NOTHING */
                            }
                        }).executeOnLegacy();
                    }
                    if (isPatch65) {
                        AppPreferences.resetStoredData(activity.getApplicationContext());
                        AppPreferences.resetStoredFlags(activity.getApplicationContext());
                        this.store.resetFlags();
                    }

                    DatabaseSyncTask.resetProcessedCount();

                    result = DatabaseSyncTask.fetch(activity, this.store);

                    if (isPatch65 && result == ApiResult.ResultCode.SUCCESS) {
                        SharedPreferences.Editor ed = pref.edit();
                        ed.putBoolean(SubstringDecryptor.substring(82, "; \u00044\"40oo"), false);
                        ed.commit();
                    }
                }

                if (ApiResult.ResultCode.TOKEN_ERROR == result) {
                    e = new ApiServiceException();
                } else if (ApiResult.ResultCode.SUCCESS == result) {
                } else {
                    e = new BookListTask.LoadException();
                }
            } catch (DownloadException2 ex) {
                e = ex;
                if (AppLog.DEBUG) {
                    AppLog.logError(SubstringDecryptor.substring(6, "") + e);
                }
            }
        } else if (AppPreferences.isLoginRequired(activity.getApplicationContext())) {
            e = new ApiServiceException();
        }

        runnable = new Runnable() {

            @Override
            public void run() {
            }
        };
        handler.post(runnable);

        return e;
    }

    public void showResult(Exception e) {
        if (dialog != null) {
            dialog.dismiss();
        }

        final int processedCount = DatabaseSyncTask.getProcessedCount();

        if (0 < processedCount) {
            if (AppLog.DEBUG) {
                AppLog.logInfo(SubstringDecryptor.substring(4, "") + DatabaseSyncTask.getProcessedCount());
            }
            Toast.makeText(
                    activity,
                    activity.getApplicationContext().getString(
                            R.string.ARCHIVE_SKINS_COUNT_MESSAGE,
                            DatabaseSyncTask.getProcessedCount()),
                    Toast.LENGTH_SHORT).show();
            DatabaseSyncTask.resetProcessedCount();
        }

        if (e instanceof ApiServiceException) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.TOKEN_REFRESH_ERROR_TITLE)
                    .setMessage(R.string.TOKEN_REFRESH_ERROR)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent loginIntent = new Intent(activity,
                                    LoginActivity.class);
                            activity.startActivity(loginIntent);
                            activity.finish();
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        } else {
            BookshelfLoader.load(activity, tokenRefreshed);
        }
    }
}
