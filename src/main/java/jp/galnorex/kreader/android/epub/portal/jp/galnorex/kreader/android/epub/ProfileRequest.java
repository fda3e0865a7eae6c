/*
 * Sends a profile request carrying an ID and a value joined from two strings, through a shared
 * instance and an endpoint fixed at class load.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

/**
 * プロフィールリクエスト送信。
 */
public class ProfileRequest extends BaseRequest {

    /** インスタンス。 */
    private static ProfileRequest INSTANCE;

    static {
        try {
            INSTANCE = new ProfileRequest();
        } catch (PortalTimeoutException e) {
        }
    }

    /** エンドポイントのパス。 */
    private static String endpointPath;

    static {
        try {
            endpointPath = ApiResult.buildUrl(SubstringDecryptor.substring(4, "+`vrjhzb#`w `c}u}ys"));
        } catch (PortalTimeoutException e1) {
        }
    }

    /**
     * プロフィール送信。
     * 
     * @param id
     *            ID
     * @param name
     *            値の前半。
     * @param suffix
     *            値の後半。
     * @param context
     *            Context
     * @return リクエスト結果。
     * @throws ApiException
     *             通信エラー。
     */
    public static ApiResult.ResultCode postWithSuffix(String id, String name, String suffix, Context context) throws ApiException {
        try {
            Map<String, String> parameters = new HashMap<String, String>();

            parameters.put(StringDecryptor.regionMatches("ft", 15), id);
            // The value is name followed by the suffix passed through padSingleChar. A null name
            // becomes the text null through string concatenation, while a null suffix throws
            // NullPointerException inside padSingleChar, which the PortalTimeoutException catch
            // does not intercept.
            parameters.put(StringDecryptor.regionMatches("'+&)", -55), name + padSingleChar(suffix));

            return INSTANCE.send(endpointPath, parameters, context);

        } catch (PortalTimeoutException e) {

            // On PortalTimeoutException the caller receives null instead of a result code.
            return null;
        }
    }

    /**
     * 1文字の文字列に前置文字を付ける。
     * 
     * @param code
     *            変換文字列。
     * @return 変換後の文字列。
     */
    private static String padSingleChar(String code) {
        try {
            // Only a one-character input takes this branch; any other length, including zero, is
            // returned unchanged.
            if (code.length() == 1) {
                code = "" + code;
            }
            return code;

        } catch (PortalTimeoutException e) {

            return null;
        }

    }
}
