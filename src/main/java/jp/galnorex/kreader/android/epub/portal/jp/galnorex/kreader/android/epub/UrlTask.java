package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * Reads the download notice of a book (a JSON object) from an address of the store, in the background.
 */
public class UrlTask extends AsyncTaskWrapper {

    public interface UrlTaskListener {
        void onSuccess(JSONObject notifyJson, DownloadResult result);

        void onFailure();
    }

    private final String url;
    private final UrlTaskListener listener;
    private final Context context;
    /**
     * Set by parseJson on the background thread and read later in onPostExecute.
     */
    private JSONObject notice;

    public UrlTask(String url, UrlTaskListener listener, Context context) {
        this.url = url;
        this.listener = listener;
        this.context = context.getApplicationContext();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return new AuthenticatedRequestHandler() {
                @Override
                public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
                    // Any status other than 200 returns HTTP_ERROR without reading the body, so
                    // notice is not set.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return ResultCode.HTTP_ERROR;
                    }
                    return super.handleResponse(response, args);
                }

                @Override
                public ResultCode parseJson(JSONObject json, Object... args) {
                    // The whole object is kept as it came; none of its fields are checked here.
                    notice = json;
                    return ResultCode.SUCCESS;
                }
            }.request(url, null, context);
        } catch (ApiException e) {
            // Null, like HTTP_ERROR or any other code, leads to onFailure.
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Only SUCCESS leads to onSuccess, with the notice parseJson stored.
        if (result == ApiResult.ResultCode.SUCCESS) {
            listener.onSuccess(notice, new DownloadResult(notice, context.getFilesDir()));
        } else {
            listener.onFailure();
        }
    }
}
