package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.Map;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.TokenInfo;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renews the access token with the consumer credentials and stores the new tokens.
 */
public class AccessTokenRequest extends BaseRequest {

    private final Context context;

    private AccessTokenRequest(Context context) {
        this.context = context;
    }

    public static ResultCode fetchWithCredentials(Context context, Map<String, String> params, Object... extra) throws ApiException {
        // the endpoint's path was lost with the decrypted strings
        return new AccessTokenRequest(context).post(buildUrl(""), params, context);
    }

    @Override
    public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
        switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                return super.handleResponse(response, args);
            case HttpStatus.SC_BAD_REQUEST:
            case HttpStatus.SC_UNAUTHORIZED:
                return ResultCode.UNAUTHORIZED;
            default:
                return ResultCode.HTTP_ERROR;
        }
    }

    @Override
    public ResultCode parseJson(JSONObject json, Object... args) throws JSONException, ApiException {
        // key names were lost with the decrypted strings
        TokenInfo tokens = new TokenInfo();
        tokens.setAccessToken(json.getString(""));
        tokens.setRefreshToken(json.optString("", AuthSession.getTokenInfo(context).getRefreshToken()));
        long expiresIn = json.optLong("", 0L);
        tokens.setExpiresAt(expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0L);
        AuthSession.save(context, null, tokens);
        return ResultCode.SUCCESS;
    }
}
