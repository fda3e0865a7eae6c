/*
 * Talks to two portal endpoints for the signed-in session. checkSession formats the auth token
 * into a portal URL, and sendRequest sends the encrypted device registration id with the user
 * token. Both go through the base class's request. The overridden handleResponse passes only 200
 * replies onward, maps 400 and 404 to their own codes and throws on other statuses. parseStream
 * judges the reply body by a single boolean field, and a missing field counts as failure.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SessionRequest extends BaseRequest {
    /**
     * Supplies the URL builder, the preferences and the tokens, and is passed to request.
     */
    private Context context;

    public SessionRequest(Context context) {
        this.context = context;
    }

    /**
     * Returns the code from request, or null when SessionAbortException is raised.
     */
    public ApiResult.ResultCode checkSession() throws ApiException {
        try {
            String template = UrlBuilder.getPortalPathUrl(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("*cw}kk{e\"ozdy=`qfe~ww5>o", 5), context);
            // String.format fills the template's slot with the auth token; extra arguments are
            // ignored, and a template asking for more than one throws.
            String url = String.format(template, AuthSession.getAuthToken(context));

            return request(url, null, context);
        } catch (SessionAbortException e) {
            return null;
        }
    }

    /**
     * Prepare the url query/encode...etc
     * 
     * @return the result of the request
     * @throws DownloadException2
     */
    public ResultCode sendRequest() throws DownloadException2 {
        String url = UrlBuilder.getDeviceRegistUrlPlain(context);
        int deviceId = AppPreferences.getDeviceRegistId(context);
        
        // A negative id returns FAILURE before any encryption or network call.
        if (deviceId < 0) {
            return ResultCode.FAILURE;
        }
        String enc = "";
        try {
            // If encryption or encoding throws, enc stays empty and the check below returns
            // FAILURE.
            enc = URLEncoder.encode(CipherHelper.encrypt(String.valueOf(deviceId)),SubstringDecryptor.decode(63, "j4'o{"));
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
        
        if (StringUtils.isEmpty(enc)) {
            return ResultCode.FAILURE;
        }
        
        // The order is decoded fragment, encrypted id, second decoded fragment, then the user
        // token, not the auth token that checkSession uses.
        url += SubstringDecryptor.decode(-121, "8ll|bohGk-") + enc + SubstringDecryptor.decode(108, "j9!$5?o") + AuthSession.getUserToken(context);

        return request(url, null, context);
    }

    @Override
    public ApiResult.ResultCode parseStream(InputStream is, Object... args) throws ApiException {
        ResultCode result = ResultCode.SUCCESS;
        // This read is outside the try, so any exception it throws leaves the method instead of
        // becoming PARSE_ERROR.
        JSONObject obj = JsonHelper.readJsonObject(is);
        try {
            // The default of false makes a missing field count as FAILURE.
            boolean succeeded = JsonHelper.optBoolean(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(13, "{ocyu"), false, obj);
            if (!succeeded) {
                return ResultCode.FAILURE;
            }
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.logInfo(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 54) + e.getMessage());
            }
            return ResultCode.PARSE_ERROR;
        }
        return result;
    }

    @Override
    public int getTimeout() {
        // Timeout value handed to the base class; it is the largest among these request classes.
        return 10000;
    }

    @Override
    public int getPriority() {
        return 5000;
    }

    @Override
    public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
        try {
            // A 200 reply goes on to the base class. 400 and 404 return their codes without
            // reading the body, and any other status, such as 500, throws ApiException carrying
            // FAILURE.
            switch (response.getStatusLine().getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                    return super.handleResponse(response, args);
                case 400:
                    return ResultCode.UNAVAILABLE;
                case 404:
                    return ResultCode.INVALID_RESPONSE;
                default:
                    throw new ApiException("", ResultCode.FAILURE);
            }
        } catch (SessionAbortException e) {
            return null;
        }
    }
}
