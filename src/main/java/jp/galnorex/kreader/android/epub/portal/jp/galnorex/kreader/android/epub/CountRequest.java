/*
 * Reads a numeric count from the portal server into the static field count and hands it back to
 * callers. Both fetchCount overloads go through one shared instance made in the static block. Each
 * calls request on that instance and, when the result is SUCCESS, returns whatever count then
 * holds. The overridden hooks handleResponse, parseJson and storeResult check the reply and write
 * count, so the returned value depends on those hooks having run for the same request. The
 * track-based overload also encrypts and URL-encodes its argument into the query.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class CountRequest extends ApiResult {
    private static String endpoint;
    private static CountRequest instance;

    /**
     * Shared by every caller and by both overloads. It is written by parseJson and storeResult and
     * read right after request returns, so it holds the value from the most recent write,
     * whichever request made it.
     */
    public static int count;

    static {
        // instance is created only after endpoint is assigned, so if buildPrefix throws one of the
        // caught exceptions, both fields stay null and calls through instance throw
        // NullPointerException.
        try {
            endpoint = buildPrefix(SubstringDecryptor.decode(225, "n'31''7!f'2c +<#056{69\"6-"));
            instance = new CountRequest();
            count = 0;
        } catch (PortalAbortException ignored) {
        } catch (PortalStateFailure e) {
        }
    }

    /**
     * Returns the count for trackUrl, or 0 when request does not give SUCCESS; the static int is
     * boxed into the Integer result.
     */
    public static Integer fetchCount(Context context, String trackUrl) throws ApiException {
        String url = UrlBuilder.getHttpsBaseUrl(context);

        // Stays empty when trackUrl is null or encryption fails, and the empty value is still
        // appended, so the request then goes out without a track value.
        String encryptedTrackUrl = "";

        if (trackUrl != null) {
            try {
                // The track URL is encrypted first and then URL-encoded with a decoded charset
                // name, so the cipher output can travel as a query value.
                encryptedTrackUrl = URLEncoder.encode(CipherHelper.encrypt(trackUrl), jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("!!0z`", 244));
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
        }

        // The URL is the HTTPS base, then the decoded fragment, then the encoded track value.
        url += (jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(2745, "&oip ") + encryptedTrackUrl);

        if (instance.request(url, null, context) == ResultCode.SUCCESS) {
            return count;
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.logInfo(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 95));
            }
            return 0;
        }
    }

    /**
     * Fetches from the fixed endpoint. It throws DownloadException2 when request does not give
     * SUCCESS, and returns 0 when PortalStateFailure is raised.
     */
    public static long fetchCount(Context context) throws DownloadException2 {
        try {
            // Reset to -1 first because storeResult uses the current count as its fallback. If
            // storeResult runs and the key is missing, the result is -1 rather than a value left
            // over from an earlier call.
            CountRequest.count = -1;
            // equals is called on the constant, so a null result from request counts as not
            // SUCCESS instead of throwing.
            if (! ResultCode.SUCCESS.equals(instance.request(endpoint, null, context))) {
                if (AppLog.DEBUG) {
                    AppLog.logInfo(SubstringDecryptor.decode(34, ""));
                }
                throw new DownloadException2(SubstringDecryptor.decode(5, ""));
            }
            return count;
        } catch (PortalStateFailure pe) {
            return 0L;
        }
    }
    
    @Override
    public int getTimeout() {
        // Timeout value handed to the base class for this request type.
        return 3000;
    }

    @Override
    public ApiResult.ResultCode parseJson(JSONObject obj, Object... args) throws JSONException, ApiException {
        try {
            // The field is read as a string and then parsed. A missing key becomes the
            // ApiException below, but a non-numeric string throws NumberFormatException, which
            // this catch does not cover.
            count = Integer.parseInt(obj.getString(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, "eh}g~")));
        } catch (JSONException e) {
            throw new ApiException(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 3), e);
        }
        return ResultCode.SUCCESS;
    }

    @Override
    public ResultCode handleResponse(HttpResponse res, Object... args) throws ApiException {
        try {
            // Any status other than 200 becomes an ApiException carrying the status code, so only
            // a 200 reply is handed on.
            if (res.getStatusLine().getStatusCode() != 200) {
                throw new ApiException(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", -39), res.getStatusLine().getStatusCode());
            }

            // Unlike the other request classes here, the status code is passed on to the base
            // class together with args.
            return super.handleResponse(res, args, res.getStatusLine().getStatusCode());
        } catch (PortalAbortException e) {
            return null;
        }
    }

    @Override
    public int getPriority() {
        // Priority value handed to the base class; SessionRequest uses 5000.
        return 2000;
    }
    
    @Override
    public ResultCode storeResult(final JSONObject jsonObject, final Object... args)
            throws JSONException, DownloadException2 {
        try {
            // Process the object
            count = (int) JsonHelper.optLong(StringDecryptor.decode("cnwmp", 32), count, jsonObject);

            if (AppLog.DEBUG) {
                AppLog.logDebug(String.format(SubstringDecryptor.decode(481, ""), getClass().getSimpleName(), count));
            }
            return ResultCode.SUCCESS;

        } catch (JSONException je) {
            throw new DownloadException2(SubstringDecryptor.decode(3, ""), je);
        }
    }
}
