/*
 * Checks authentication and syncs the book repository on a background thread, then calls the
 * completion listener on the UI thread. checkLoginStatus returns an exception object instead of
 * throwing one. When the user is not authenticated, it resets the retry count to 0 and returns
 * ApiServiceException if the session has expired, or null otherwise. When the user is
 * authenticated and a repository exists, it runs a sync and returns ApiServiceException on FAILURE
 * or any ApiException it caught. handleResult never inspects that value.
 */
package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthClient;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SyncTask;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiServiceException;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;

public class LoginCheckTask extends AsyncTaskWrapper {

    public interface CompletionListener {

        public void onComplete();
    }

    /**
     * If this is null, the sync step is skipped and an authenticated check returns null.
     */
    public final BookRepository repository;
    private final CompletionListener listener;
    private Context context;

    public LoginCheckTask(final BookRepository repository, final Context context, final CompletionListener listener) {
        super();
        this.repository = repository;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {

        return this.checkLoginStatus();
    }

    /**
     * The parameters are unused, and doInBackground calls this with none.
     */
    public Exception checkLoginStatus(final Void... parameters) {
        ApiException exception = null;
        if (!new AuthClient(context).isAuthenticated()) {
            if (AppPreferences.isSessionExpired(context.getApplicationContext())) {
                AppPreferences.setRetryCount(this.context, 0);
                return new ApiServiceException();
            } else {
                AppPreferences.setRetryCount(this.context, 0);
                return exception;
            }
        }
        try {
            ResultCode result = ResultCode.SUCCESS;
            if (repository != null) {
                result = new SyncTask(this.context.getApplicationContext(), repository, null).sync(false);
                if (ResultCode.SUCCESS == result) {
                    // The counter grows by one for each successful sync and goes back to 0
                    // whenever the user is found unauthenticated.
                    int retryCount = AppPreferences.getRetryCount(context);
                    AppPreferences.setRetryCount(this.context, retryCount + 1);
                }
                // Any other result code falls through and returns null.
                if (ResultCode.FAILURE == result) {
                    return new ApiServiceException();
                }
            }
        } catch (ApiException apiException) {
            // The caught exception becomes the return value, and it is logged only when
            // AppLog.DEBUG is set.
            exception = apiException;
            if (AppLog.DEBUG) {
                AppLog.logError(
                        SubstringDecryptor.substring(37, "Vcu~`inIumj`e{|z/") + exception);
            }
        }
        return exception;
    }

    public void handleResult(Exception result) {

        // The listener must not be null, and the result is discarded.
        this.listener.onComplete();
    }

    @Override
    public void onPostExecute(Object result) {

        this.handleResult((Exception) result);
    }
}
