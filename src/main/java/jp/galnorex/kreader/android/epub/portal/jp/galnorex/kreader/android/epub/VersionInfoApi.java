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
            return request(buildUrl("/epubapi/app/version"), null, context);
        } catch (ApiException e) {
            // Callers see one failure type, and the message and cause are kept.
            throw new DownloadException2(e.getMessage(), e);
        }
    }

    @Override
    public ResultCode parseJson(JSONObject json, Object... args) throws JSONException, ApiException {
        // requiredVersion must be present: getString throws a JSONException when it is missing.
        primaryUrl = json.getString("requiredVersion");
        // When latestVersion is absent, fallbackUrl is the same address as primaryUrl.
        fallbackUrl = json.optString("latestVersion", primaryUrl);
        return ResultCode.SUCCESS;
    }
}
