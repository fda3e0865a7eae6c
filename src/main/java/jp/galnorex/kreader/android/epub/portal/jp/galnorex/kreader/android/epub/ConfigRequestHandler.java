package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequestHandler extends ApiResult {

    private static String endpointUrl;

    private static ConfigRequestHandler instance;

    /**
     * コンテキストを指定して、リクエスト処理を行う。
     * 
     * @param context {@link Context} の派生クラスを指定。
     * @param param リクエストパラメータの値。
     * @return ペイロードが設定されたインスタンス。
     * @throws ApiException リクエスト中に例外が発生した場合。
     */
    public static ParseResult fetchWithParam(Context context, String param) throws ApiException {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(SubstringDecryptor.substring(961, "\"--\",!\u000e,"), param);

        ParseResult wrapper = new ParseResult();

        instance.fetch(endpointUrl, parameters, context, wrapper);
        return wrapper;
    }

    @Override
    public ResultCode parseResult(JSONObject result, Object... extra)
            throws JSONException, ApiException {
        SummaryRequestClient.parsePayload((ParseResult) extra[0], result);
        return ResultCode.SUCCESS;
    }

    static {
        instance = new ConfigRequestHandler();
        endpointUrl = buildUrl(StringDecryptor.regionMatches("a* $02$<y5761(s>11&(%", -50));
    }

}
