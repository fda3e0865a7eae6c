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
 * Renews the access token with the consumer credentials and stores the new tokens; a sign-in's
 * answer (CredentialRequestClient) is stored the same way.
 */
public class AccessTokenRequest extends BaseRequest {

    private final Context context;

    private AccessTokenRequest(Context context) {
        this.context = context;
    }

    public static ResultCode fetchWithCredentials(Context context, Map<String, String> params, Object... extra) throws ApiException {
        return new AccessTokenRequest(context).post(buildUrl("/epubapi/auth/token"), params, context);
    }

    @Override
    public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
        // Only 200 reads the body. 400 and 401 both mean the credentials were refused. Any other
        // status is an HTTP error, and its body is not read.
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
        store(context, json);
        return ResultCode.SUCCESS;
    }

    /** Stores the session id (if the answer has one) and the tokens of an answer. */
    static void store(Context context, JSONObject json) throws JSONException {
        TokenInfo tokens = new TokenInfo();
        // getString throws when accessToken is missing, so nothing gets saved.
        tokens.setAccessToken(json.getString("accessToken"));
        // A missing refresh token keeps the one already stored, so a renewal answer need not
        // repeat it.
        tokens.setRefreshToken(json.optString("refreshToken", AuthSession.getTokenInfo(context).getRefreshToken()));
        long expiresIn = json.optLong("expiresIn", 0L);
        // expiresIn is in seconds. For example, 3600 gives now plus 3,600,000 ms. A value that is
        // missing, zero or negative stores 0.
        tokens.setExpiresAt(expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0L);
        // With no sessionId in the answer, null is passed.
        AuthSession.save(context, json.optString("sessionId", null), tokens);
    }
}
