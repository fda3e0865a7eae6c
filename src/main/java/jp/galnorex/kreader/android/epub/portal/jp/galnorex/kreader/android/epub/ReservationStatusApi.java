package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Reads the device's reservation download registration from the store
 * ({@link ProgressRequest}) in the background.
 */
public class ReservationStatusApi extends AsyncTaskWrapper {

    public interface Callback {
        /**
         * @param result the request's result, or null when it failed with an error
         * @param values what the store answered ({@link ProgressRequest#results})
         */
        void onStatus(ApiResult.ResultCode result, Map<String, String> values);
    }

    private final Context context;
    private final Callback callback;

    private ReservationStatusApi(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public static void fetchStatus(Context context, Callback callback) {
        new ReservationStatusApi(context, callback).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return new ProgressRequest(context).sendProgress();
        } catch (ApiException e) {
            // Null tells the callback the request failed. The values are still passed.
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // The values come from the static ProgressRequest.results, not from this task's result.
        // They are passed even when the request failed.
        callback.onStatus((ApiResult.ResultCode) result, ProgressRequest.results);
    }
}
