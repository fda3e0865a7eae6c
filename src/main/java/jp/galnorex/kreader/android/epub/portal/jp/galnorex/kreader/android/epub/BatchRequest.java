/*
 * Sends a list of IDs in one request to a fixed endpoint and turns a JSON reply stream into a
 * single result code. A shared instance and the endpoint path are set up once in static
 * initializers. postBatch builds the parameters and hands them to that instance's sendList.
 * parseStream reads an array of per-item results and reports SUCCESS unless some item's code maps
 * to neither SUCCESS nor FAILURE.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * バッチリクエスト送信。
 */
public class BatchRequest extends BaseRequest {

    /** インスタンス。 */
    private static BatchRequest INSTANCE;

    static {
        try {
            // The static postBatch sends through this one shared instance.
            INSTANCE = new BatchRequest();
        } catch (SyncException2 e) {
        }
    }

    /** エンドポイントのパス。 */
    private static String endpointPath;

    static {
        try {
            endpointPath = ApiResult.buildUrl(SubstringDecryptor.substring(105, "f/;9//?9~?*{&=>6v>>04(:rdf"));
        } catch (SyncException2 e1) {
        }
    }

    /**
     * バッチ送信。
     * 
     * @param ids
     *            IDリスト
     * @param context
     *            Context
     * @return リクエスト結果。
     * @throws ApiException
     *             通信エラー。
     */
    public static ApiResult.ResultCode postBatch(List<String> ids, Context context) throws ApiException {

        // A list of pairs rather than a map, because the ID key repeats once per ID; a map would
        // keep only the last ID.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair(StringDecryptor.regionMatches(".&8&-9", -56), StringDecryptor.regionMatches("ltgg", 6)));

        /* IDリスト */
        for (String id : ids) {
            // Duplicate IDs are sent as separate pairs, an empty list sends only the fixed pair
            // above, and a null list throws NullPointerException here.
            params.add(new BasicNameValuePair(SubstringDecryptor.substring(8, "{bceEi"), id));
        }

        return INSTANCE.sendList(endpointPath, params, context);
    }

    @Override
    public ApiResult.ResultCode parseStream(InputStream stream, Object... parameters) throws ApiException {

        try {
            JSONObject json = JsonHelper.readJsonObject(stream);

            JSONArray array = json.getJSONArray(StringDecryptor.regionMatches("!1&#;,*", -13));
            // 成功・失敗以外の結果が一つでもあればエラー
            boolean existFailure = false;
            for (int idx = 0, len = array.length(); idx < len; ++idx) {
                // Each array element must be an object holding this key, otherwise getJSONObject
                // or getString throws JSONException.
                String code = array.getJSONObject(idx).getString(StringDecryptor.regionMatches("tb{|f\u007f", 6));
                // FAILURE items still count as a normal outcome: codes mapping to SUCCESS and
                // FAILURE give SUCCESS, while SUCCESS plus any other mapping gives PARSE_ERROR. An
                // empty array also gives SUCCESS.
                if (ApiResult.RESULT_MAP.get(code) != ApiResult.ResultCode.SUCCESS
                        && ApiResult.RESULT_MAP.get(code) != ApiResult.ResultCode.FAILURE) {
                    existFailure = true;
                }
            }

            if (existFailure) {
                return ApiResult.ResultCode.PARSE_ERROR;
            }

            return ApiResult.ResultCode.SUCCESS;

        } catch (JSONException e) {
            if (AppLog.DEBUG) {
                AppLog.logDebug(StringDecryptor.regionMatches("", 112), e);
            }
            // Malformed JSON or a missing key reaches callers as ApiException.
            throw new ApiException(e);
        }

    }
}
