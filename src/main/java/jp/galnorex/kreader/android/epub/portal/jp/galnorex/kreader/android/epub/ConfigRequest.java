/*
 * Sends a configuration request with one fixed parameter to an endpoint fixed at class load,
 * through a shared instance.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

/**
 * コンフィグリクエスト送信。
 */
public class ConfigRequest extends BaseRequest {

    /** インスタンス。 */
    private static ConfigRequest INSTANCE;

    static {
        try {
            INSTANCE = new ConfigRequest();
        } catch (LayoutException e) {
        }
    }

    /** エンドポイントのURL。 */
    private static String endpointUrl;

    static {
        try {
            endpointUrl = ApiResult.buildUrl(SubstringDecryptor.substring(8, "'lz~nl~f?|k<wzxqq~"));
        } catch (LayoutException e1) {
        }
    }

    /**
     * コンフィグリクエスト送信。
     * 
     * @param context
     *            Context
     * @return リクエスト結果。
     * @throws ApiException
     *             通信エラー。
     */
    public static ApiResult.ResultCode submitConfig(Context context) throws ApiException {
        try {
            // parameters
            Map<String, String> parameters = new HashMap<String, String>();

            // The map holds only this single fixed pair and the URL is the static one, so every
            // call sends the same request.
            parameters.put(SubstringDecryptor.substring(-9, "17+7:("), SubstringDecryptor.substring(132, "nvii"));

            return INSTANCE.send(endpointUrl, parameters, context);

        } catch (LayoutException e) {

            // On LayoutException the method returns null instead of a result code, so callers must
            // handle null as well as ApiException.
            return null;
        }

    }
}
