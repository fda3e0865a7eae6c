/*
 * Sends a POST to a fixed portal endpoint and maps the reply's HTTP status to a ResultCode. The
 * static send builds four parameters, one of them chosen by isBookSummary. It posts them through a
 * single shared instance to the endpoint with the auth token appended. The overridden post refuses
 * to run without a network connection, and handleResponse decides the outcome from the status code
 * alone without reading the body.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.NetworkUtils;

import org.apache.http.HttpResponse;

public class PostRequest extends BaseRequest {
    /**
     * Created in the static block before endpoint, so if resolveUrl throws SyncFailure, instance
     * is set but endpoint stays null.
     */
    private static PostRequest instance;
    private static String endpoint;

    static {
        try {
            instance = new PostRequest();
            endpoint = resolveUrl(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(",auseiyc$at!|xp`v;", 3));
        } catch (SyncFailure ignored) {
        }
    }

    /**
     * Returns the ResultCode from post, or null if SyncFailure is raised while building or
     * sending.
     */
    public static ApiResult.ResultCode send(String authToken, String url, Context context, boolean isBookSummary) throws ApiException {
        try {
            final ResultCode result;
            Map<String, String> params = new HashMap<String, String>();

            // The first pair is fixed; the other three carry the caller's token, the URL and a
            // value picked by isBookSummary.
            params.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, "`hzdk\u007f"), jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1925, "ouhf"));
            params.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-66, "jp+$,"), authToken);
            params.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(7, "rze"), url);
            params.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("?8#\"1#+", 76), (isBookSummary) ? jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(".))8", -6) : jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(156, "z|rle"));

            // The token goes both into the parameters and onto the end of the endpoint path.
            result = instance.post(endpoint + authToken, params, context);

            return result;
        } catch (SyncFailure e) {
            return null;
        }
    }

    @Override
    public ResultCode post(String url, Map<String, String> params, Context context, Object... args) throws ApiException {
        try {
            // Checked before any request is built, so no connection is attempted while offline;
            // the caller gets NetworkUnavailableException instead.
            boolean ret = NetworkUtils.isNetworkConnected(context);
            if (!ret) {
                throw new NetworkUnavailableException(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 55));
            }

            return execute(createPost(url, params, context), context, args);
        } catch (SyncFailure e) {
            return null;
        }
    }

    @Override
    public ResultCode handleResponse(HttpResponse res, Object... args) throws ApiException {
        try {
            ResultCode result;

            final int statusCode = res.getStatusLine().getStatusCode();
            // Only 401, 403 and 409 get their own codes. 200 gives SUCCESS, and any other status,
            // such as 500, gives HTTP_ERROR.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                result = ResultCode.UNAUTHORIZED;
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                result = ResultCode.FORBIDDEN;
            } else if (statusCode == HttpURLConnection.HTTP_CONFLICT) {
                result = ResultCode.CONFLICT;
            } else {
                result = statusCode == HttpURLConnection.HTTP_OK ? ResultCode.SUCCESS : ResultCode.HTTP_ERROR;
            }
            return result;
        } catch (SyncFailure e) {
            return null;
        }
    }
}
