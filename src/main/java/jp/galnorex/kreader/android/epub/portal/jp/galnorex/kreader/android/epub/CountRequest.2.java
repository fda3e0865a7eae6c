package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to obtain a count from a portal.
 */
public class CountRequest extends ApiResult {

    private static String endpoint;
    private static long count;
    private static CountRequest instance;
    
    ////////////////////// Statics ///////////////////////////
    
    static {
        try {
            endpoint = buildPrefix(SubstringDecryptor.decode(225, ""));
            instance = new CountRequest();
        } catch (PortalStateFailure e) {
        }
    }
    
    public static long fetchCount(Context context) throws DownloadException2 {
        try {
            CountRequest.count = -1;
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
    public int getPriority() {
        return 2000;
    }
    
    @Override
    public ResultCode storeResult(final JSONObject jsonObject, final Object... args)
            throws JSONException, DownloadException2 {
        try {
            // Process the object
            count = JsonHelper.optLong(StringDecryptor.decode("", 32), count, jsonObject);

            if (AppLog.DEBUG) {
                AppLog.logDebug(String.format(SubstringDecryptor.decode(481, ""), getClass().getSimpleName(), count));
            }
            return ResultCode.SUCCESS;

        } catch (JSONException je) {
            throw new DownloadException2(SubstringDecryptor.decode(3, ""), je);
        }
    }
}
