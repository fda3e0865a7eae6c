package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Gets the device's authorization code from the store ({@link DeviceTokenRequest}) in the background.
 */
public class DeviceAuthorizationApi extends AsyncTaskWrapper {

    public interface Callback {
        /** @param result the request's result, or null when it failed with an error */
        void onAuthorized(ApiResult.ResultCode result);
    }

    private final Context context;
    private final Callback callback;

    private DeviceAuthorizationApi(Context context, Callback callback) {
        // Keeps the application context so the task holds no activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public static void checkAndRegister(Context context, Callback callback) {
        new DeviceAuthorizationApi(context, callback).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return new DeviceTokenRequest(context).buildRequest();
        } catch (ApiException e) {
            // A failed request gives null.
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Receives null after a failure, and the store's result code otherwise.
        callback.onAuthorized((ApiResult.ResultCode) result);
    }
}
