package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthClient;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.TokenInfo;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppVersion;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.cdjapan.ebook.android.R;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 認証済みのリクエストを処理するクラス
 *
 */
public abstract class AuthenticatedRequestHandler extends ApiResult {

    private final static Object lock = new Object();

    @Override
    public ResultCode prepareRequest(HttpUriRequest request, Context context,
            Object... extra) throws ApiException {

        if (AppLog.DEBUG)
            AppLog.logInfo(StringDecryptor.regionMatches("", -62) + request.getMethod()
                    + SubstringDecryptor.substring(3, "") + request.getURI());

        AuthClient client = new AuthClient(context);
        if (client.isLoggedIn()) {
            AppPreferences.clearPrefs(context);
        }

        if (AppLog.DEBUG)
            AppLog.logDebug(StringDecryptor.regionMatches("", 57));
        if (AppLog.DEBUG) {
            // リクエストヘッダーの出力
            Header[] headers = request.getAllHeaders();
            for (Header header : headers) {

                AppLog.logDebug(SubstringDecryptor.substring(-43, "") + header.getName()
                        + SubstringDecryptor.substring(-23, "") + header.getValue()
                        + "");
            }
        }

        // 認証セッションの指定
        addHeader(request, SubstringDecryptor.substring(110, "\u0016b\u00034! =:8z\u0011="),
                AuthSession.getSessionId(context));

        // クライアントバージョン
        addHeader(request, StringDecryptor.regionMatches("[)Dvw%_oy\u007fdaa", 3),
                AppVersion.getVersionName(context));

        // Android OSのバージョン
        addHeader(request, StringDecryptor.regionMatches("[)JU*^lxxeb`", 3), Build.VERSION.RELEASE);

        addHeader(request, StringDecryptor.regionMatches("B6Lq\u007fk&.0.", 58),
                StringDecryptor.regionMatches("5;2%70>", 116));

        // デバイス情報
        addHeader(request, StringDecryptor.regionMatches("[)Acqajo&Abjj|", 35), Build.MODEL);

        if (EnvironmentCheck.isEnvironmentOk()) {
            // 環境に応じたヘッダー値を付与
            String headerValue;
            if (EnvironmentCheck.isDebugEnvironment()) {
                headerValue = SubstringDecryptor.substring(57, "}\u007fyiz");
            } else {
                headerValue = StringDecryptor.regionMatches("o{s% 1&", 189);
            }
            addHeader(request, StringDecryptor.regionMatches("\u0000t\u001f5*4,0nlgmp", -8), headerValue);
        }

        addHeader(request, SubstringDecryptor.substring(136, "I|~cc\u007fguqe{|z"), StringDecryptor.regionMatches("Dbi{oy,", 6)
                + client.getTokenInfo().getAccessToken());
        return super.prepareRequest(request, context, extra);
    }

    @Override
    public ResultCode processResponse(HttpUriRequest request,
            HttpResponse response, Context context, Object... extra)
            throws ApiException {

        if (AppLog.DEBUG)
            AppLog.logDebug(SubstringDecryptor.substring(5, ""));

        synchronized (lock) {

            if (EnvironmentCheck.isDebugEnvironment()) {
                AuthSession.clear(context);
            }


            AuthClient client = new AuthClient(context);
            if (client.isLoggedIn()) {
                TokenInfo tokens = client.getTokenInfo();
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put(StringDecryptor.regionMatches("2$66-\u000e\",8", 245),
                        StringDecryptor.regionMatches("gsqj|isHruz.", -75));
                parameters.put(
                        StringDecryptor.regionMatches("699+,7>.\u0016;&", -11),
                        CipherHelper.encode(context
                                .getString(R.string.CONSUMER_KEY)));
                parameters.put(
                        SubstringDecryptor.substring(6, "ehfz\u007ffi\u007f]jscwg"),
                        CipherHelper.encode(context
                                .getString(R.string.CONSUMER_SECRET)));
                parameters.put(StringDecryptor.regionMatches("gdklyxXbej~", 6), tokens.getAccessToken());
                switch (AccessTokenRequest.fetchWithCredentials(
                        context, parameters, extra)) {
                case SUCCESS: {
                    return prepareRequest(request, context, extra);
                }
                case UNAUTHORIZED: {
                    AuthSession.refresh(context);
                    break;
                }
                default:
                    break;
                }
            } else {
                AuthSession.reportResult(ResultCode.UNAUTHORIZED);
                return ResultCode.UNAUTHORIZED;
            }

            AuthSession.reportResult(ResultCode.UNAUTHORIZED);
            return ResultCode.UNAUTHORIZED;
        }
    }

}
