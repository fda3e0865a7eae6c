package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Calls a store API address with the signed-in session, in the background.
 */
public class AuthedApiCaller extends AsyncTaskWrapper {

    private final Context context;
    private final String url;
    private final AuthedApiCallHandler handler;

    private AuthedApiCaller(Context context, String url, AuthedApiCallHandler handler) {
        // Only the application context is kept while the call runs.
        this.context = context.getApplicationContext();
        this.url = url;
        this.handler = handler;
    }

    /** @param url the address, or a path on the store server */
    public static void call(Context context, String url, AuthedApiCallHandler handler) {
        new AuthedApiCaller(context, url, handler).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return new RequestClient().request(url, null, context);
        } catch (ApiException e) {
            // The exception is returned, not thrown, so onPostExecute treats it as a failure.
            return e;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Only SUCCESS counts. OK, DONE and every other code go to onFail.
        if (result == ApiResult.ResultCode.SUCCESS) {
            handler.onFinished();
        } else {
            handler.onFail();
        }
    }
}
