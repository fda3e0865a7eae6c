package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app version information of the store: the addresses to get the current app from.
 */
public class VersionInfoApi extends ApiResult {

    public String primaryUrl;
    public String fallbackUrl;

    // VersionCheckTask keeps its defaults on a DownloadException2
    public ResultCode request(Context context) throws DownloadException2 {
        try {
            // the path was lost with the decrypted strings
            return request(buildUrl(""), null, context);
        } catch (ApiException e) {
            throw new DownloadException2(e.getMessage(), e);
        }
    }

    @Override
    public ResultCode parseJson(JSONObject json, Object... args) throws JSONException, ApiException {
        // key names were lost with the decrypted strings
        primaryUrl = json.getString("");
        fallbackUrl = json.optString("", primaryUrl);
        return ResultCode.SUCCESS;
    }
}
