/*
 * Fetches a portal listing by joining a fixed API prefix with the target URL, using one shared
 * instance, and returns a fresh ParseResult. The JSON reply is filled into that ParseResult by
 * SummaryRequestClient.parsePayload, and then both its total and loaded counts are set to the
 * number of parsed items.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;

public class PortalRequestClient extends ApiResult {
    private static PortalRequestClient instance = new PortalRequestClient();
    private static String portalUrlPrefix = ApiResult.buildApiUrl(StringDecryptor.regionMatches("#}|`tdqgg:fewtuourpl/", 140));

    @Override
    public ApiResult.ResultCode parseResult(JSONObject json, Object... args) throws JSONException, DownloadException2 {
        // The first extra argument must be a ParseResult; if it is missing or of another type, the
        // cast or array access throws.
        ParseResult result = (ParseResult) args[0];
        SummaryRequestClient.parsePayload(result, json);

        // Both counts come from one list, so 12 parsed items give a total of 12 and a loaded count
        // of 12.
        result.setTotalCount(result.getItems().size());
        result.setLoadedCount(result.getItems().size());
        return ApiResult.ResultCode.SUCCESS;
    }

    public static ParseResult requestPortal(Context context, String targetUrl) throws DownloadException2 {
        ParseResult result = new ParseResult();
        instance.request(portalUrlPrefix + targetUrl, null, context, result);
        return result;
    }
}
