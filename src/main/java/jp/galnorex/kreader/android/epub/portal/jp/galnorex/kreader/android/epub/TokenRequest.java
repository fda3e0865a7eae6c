/*
 * Fetches a token and secret pair from the portal and keeps them in public fields for the caller.
 * The endpoint is chosen once, when the class loads, from three paths depending on the
 * environment. fetch appends the OS version to that endpoint before calling request. The
 * overridden handleResponse passes only 200 replies to the base class, and parseJson requires both
 * JSON fields.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.net.HttpURLConnection;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AndroidVersion;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest extends ApiResult {
    /**
     * Set once when the class loads; it stays null if buildUrl throws ThemeException.
     */
    private static String endpointUrl;
    /**
     * Filled by parseJson, and they keep earlier values, or null, until a fetch succeeds.
     */
    public String token, secret;

    static {
        try {
            endpointUrl = buildUrl();
        } catch (ThemeException ignored) {
        }
    }

    private static String buildUrl() {
        String url = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(22, "9rhlxzlt1~pq-wknci");

        // The debug check wins over the signed check; when neither holds, the default path set
        // above is used.
        if (EnvironmentCheck.isDebugEnvironment()) {
            url = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1287, "(my\u007fim}g qab<`z}rv");
        } else if (EnvironmentCheck.isSigned()) {
            url = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(":sgm{{ku2\u007fo0n6,/ (", 181);
        }

        return resolveUrl(url);
    }

    public ApiResult.ResultCode fetch(Context context) throws ApiException {
        try {
            // The OS version is appended after a decoded fragment without being encoded.
            final String url = endpointUrl + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("6ex1", 777) + AndroidVersion.getOsVersion();

            return request(url, null, context);
        } catch (ThemeException e) {
            return null;
        }
    }

    @Override
    public int getTimeout() {
        return 2000;
    }

    @Override
    public ApiResult.ResultCode parseJson(JSONObject obj, Object... args) throws JSONException, ApiException {
        try {
            // token is assigned before secret is read. When only secret is missing, token keeps
            // the new value while the method throws ApiException.
            token = obj.getString(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("lvq~r", 56));
            secret = obj.getString(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("zoh~hz", 9));
        } catch (JSONException e) {
            throw new ApiException(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(29, ""), e);
        }

        return ResultCode.SUCCESS;
    }

    @Override
    public ResultCode handleResponse(HttpResponse res, Object... args) throws ApiException {
        try {
            final int statusCode = res.getStatusLine().getStatusCode();

            // 200 is handed on for parsing. 404 gives NOT_FOUND, and every other status, such as
            // 500, gives FAILURE, both without reading the body.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                return super.handleResponse(res, args);
            } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                return ResultCode.NOT_FOUND;
            } else {
                return ResultCode.FAILURE;
            }
        } catch (ThemeException e) {
            return null;
        }
    }
}
