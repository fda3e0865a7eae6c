/*
 * Reports the reader's stored progress to the portal and records the reply in a static map.
 * sendProgress reads the progress value from preferences and encrypts and URL-encodes it. It then
 * appends that value and the auth token to the device URL before calling request. The overridden
 * handleResponse and parseJson write a status entry and two copied reply values into results,
 * which callers read afterwards. Because results is static and recreated by the constructor, a new
 * instance clears what earlier instances stored.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressRequest extends ApiResult {

    /**
     * Used by sendProgress for the URL, the preferences and the auth token, and passed on to
     * request.
     */
    private Context context;

    /**
     * Shared by all instances and replaced by every constructor call.
     */
    public static HashMap<String, String> results;

    public ProgressRequest(Context context) {
        this.context = context;
        // Replacing the map here discards the entries of any earlier instance, including ones
        // another caller may still be reading.
        results = new HashMap<String, String>();
    }

    @Override
    public int getTimeout() {
        // Timeout value handed to the base class.
        return 5000;
    }

    @Override
    public ApiResult.ResultCode parseJson(JSONObject obj, Object... args) throws JSONException, ApiException {
        try {
            // The status entry is written before the two getString calls. If either key is
            // missing, the map already says SUCCESS when the JSONException propagates.
            results.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(4, "v`urd}"), ResultCode.SUCCESS.toString());
            results.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(" 6'0$!==", 82), obj.getString(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5, "wctm{|nh")));
            results.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("}\u007fmu~{Q!,'", 441), obj.getString(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("+5';01\u001b7:=", 2255)));
            return ResultCode.SUCCESS;
        } catch (PortalRuntimeFault e) {
            return null;
        }
    }

    @Override
    public ResultCode handleResponse(HttpResponse res, Object... args) throws ApiException {
        try {
            if (res.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 reply is recorded as FAILURE in the map, and the body is not passed
                // on.
                results.put(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-9, "%=*/7("), ResultCode.FAILURE.toString());
                return ResultCode.FAILURE;
            }

            // Only a 200 reply is handed to the base class.
            return super.handleResponse(res, args);
        } catch (PortalRuntimeFault e) {
            return null;
        }
    }

    public ResultCode sendProgress() throws ApiException {
        String url = UrlBuilder.getDeviceRegistUrlWithSuffix(context);

        // A negative value, such as -1, returns FAILURE without any network call.
        int progress = AppPreferences.getProgress(context);
        if (progress < 0) {
            return ResultCode.FAILURE;
        }

        String encodedProgress = "";
        try {
            // The decimal string is what gets encrypted, for example 42 becomes "42". The result
            // is then URL-encoded with a decoded charset name.
            encodedProgress = URLEncoder.encode(CipherHelper.encrypt(String.valueOf(progress)), jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(4, "qq`*0"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any of the caught exceptions leaves the value empty, and this check then returns FAILURE
        // instead of sending a request without progress.
        if (StrUtil.isEmpty(encodedProgress)) {
            return ResultCode.FAILURE;
        }

        String contentId = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(221, "b::6(!&\r!{");

        String progressStr = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("6e}xq{+", 16);

        String authToken = AuthSession.getAuthToken(context);

        // The order is decoded fragment, encoded progress, second decoded fragment, then the auth
        // token as it is.
        url += (contentId + encodedProgress + progressStr + authToken);

        return request(url, null, context);
    }
}
