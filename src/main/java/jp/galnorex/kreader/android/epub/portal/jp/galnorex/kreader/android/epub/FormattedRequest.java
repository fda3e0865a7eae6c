/*
 * Sends a request to a URL made by inserting one value into a format string fixed at class load,
 * using a shared RequestClient.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

/**
 * フォーマット文字列を使ったリクエスト送信。
 */
public class FormattedRequest extends BaseRequest {

    /** リクエストクライアント。 */
    private static RequestClient client;

    static {
        try {
            client = new RequestClient();
        } catch (AuthenticationException e) {
        }
    }

    /** URLフォーマット。 */
    private static String urlFormat;

    static {
        try {
            urlFormat = buildUrl(SubstringDecryptor.substring(2961, ">wcawwgq6wb3mkmcicpa*#t"));
        } catch (AuthenticationException e1) {
        }
    }

    /**
     * フォーマットしたURLへの送信。
     * 
     * @param id
     *            URLに埋め込む値
     * @param context
     *            Context
     * @return リクエスト結果。
     * @throws ApiException
     *             通信エラー。
     */
    public static ApiResult.ResultCode submitFormatted(String id, Context context) throws ApiException {
        try {
            // String.format fills the format's placeholder with id, and no request parameters are
            // passed, so all request data sits in the URL.
            return client.send(String.format(urlFormat, id), null, context);
        } catch (AuthenticationException e) {

            // On AuthenticationException the result is null, not a result code.
            return null;
        }
    }
}
