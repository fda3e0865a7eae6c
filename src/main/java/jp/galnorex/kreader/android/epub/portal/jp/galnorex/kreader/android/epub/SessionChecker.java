package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Checks with the store that the device's registration and user token are valid ({@link SessionRequest#sendRequest}), in the background.
 */
public class SessionChecker extends AsyncTaskWrapper {

    public interface Callback {
        void onChecked(boolean valid);
    }

    private final Context context;
    private final Callback callback;

    private SessionChecker(Context context, Callback callback) {
        // Application context, so the running check does not hold the calling screen.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public static void check(Context context, Callback callback) {
        new SessionChecker(context, callback).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return new SessionRequest(context).sendRequest();
        } catch (ApiException e) {
            // An ApiException is reported as not valid, the same as any code other than SUCCESS.
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        callback.onChecked(result == ApiResult.ResultCode.SUCCESS);
    }
}
