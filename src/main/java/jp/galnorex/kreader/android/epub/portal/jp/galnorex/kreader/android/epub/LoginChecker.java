package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Checks with the store that the signed-in session is still valid ({@link SessionRequest#checkSession}), in the background.
 */
public class LoginChecker extends AsyncTaskWrapper {

    public interface Callback {
        void onChecked(boolean valid);
    }

    private final Context context;
    private final Callback callback;

    private LoginChecker(Context context, Callback callback) {
        // Application context, so a task that runs past a closed screen does not hold on to that
        // screen.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public static void check(Context context, Callback callback) {
        new LoginChecker(context, callback).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return new SessionRequest(context).checkSession();
        } catch (ApiException e) {
            // A failed request is reported as an invalid session, since only SUCCESS counts as
            // valid.
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        callback.onChecked(result == ApiResult.ResultCode.SUCCESS);
    }
}
