package jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.SharedPreferences;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;

/**
 * The store session of the signed-in user: session id and tokens, kept in the
 * app's private preferences, and the result code of the last session check.
 */
public class AuthSession {

    /** Key of the private key file; its value was lost with the decrypted strings. */
    public static final String SECRET = "";

    /**
     * The preference file is named after this class, so renaming or moving the class loses the
     * stored sessions.
     */
    private static final String PREFS = AuthSession.class.getName();
    private static final String SESSION_ID = "sessionId";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String EXPIRES_AT = "expiresAt";

    /**
     * Static and never persisted: it lasts only as long as the process, and initialize resets it.
     */
    private static ApiResult.ResultCode lastResultCode;

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so every caller reads and writes the same preference
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** At start-up: drops the stored session when {@code reset} is set, and forgets the last result. */
    public static void initialize(Context context, boolean reset) {
        lastResultCode = null;
        if (reset) {
            clear(context);
        }
    }

    public static String getSessionId(Context context) {
        return prefs(context).getString(SESSION_ID, "");
    }

    public static String getAuthToken(Context context) {
        return prefs(context).getString(ACCESS_TOKEN, "");
    }

    public static String getToken(Context context) {
        return getAuthToken(context);
    }

    public static String getUserToken(Context context) {
        return getAuthToken(context);
    }

    public static TokenInfo getTokenInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        TokenInfo info = new TokenInfo();
        // Missing tokens come back as null here, whereas getAuthToken returns "" for them.
        info.setAccessToken(prefs.getString(ACCESS_TOKEN, null));
        info.setRefreshToken(prefs.getString(REFRESH_TOKEN, null));
        info.setExpiresAt(prefs.getLong(EXPIRES_AT, 0L));
        return info;
    }

    /** Stores the session of a sign-in or a token refresh; a null session id keeps the current one. */
    public static void save(Context context, String sessionId, TokenInfo tokens) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (sessionId != null) {
            editor.putString(SESSION_ID, sessionId);
        }
        // tokens must not be null. All three token values are written even when null, replacing
        // whatever was stored.
        editor.putString(ACCESS_TOKEN, tokens.getAccessToken());
        editor.putString(REFRESH_TOKEN, tokens.getRefreshToken());
        editor.putLong(EXPIRES_AT, tokens.getExpiresAt());
        // commit writes synchronously on the calling thread, so a read right after it sees the new
        // values.
        editor.commit();
    }

    /** Drops the session id; the tokens stay, so the session can be renewed (AccessTokenRequest). */
    public static void clear(Context context) {
        prefs(context).edit().remove(SESSION_ID).commit();
    }

    /** The refresh token was refused: the session is over and the user must sign in again. */
    public static void refresh(Context context) {
        // This removes every key, including the tokens and expiry, unlike clear, which keeps the
        // tokens.
        prefs(context).edit().clear().commit();
        lastResultCode = ApiResult.ResultCode.SESSION_EXPIRED;
    }

    public static boolean isSessionInvalid(Context context) {
        // Invalid when there is no session id or when a stored expiry is in the past; a session
        // with no expiry stored is not invalid on that account.
        return getSessionId(context).length() == 0 || new AuthClient(context).isExpired();
    }

    public static void reportResult(ApiResult.ResultCode code) {
        lastResultCode = code;
    }

    public static void setResultCode(ApiResult.ResultCode code) {
        lastResultCode = code;
    }

    public static ApiResult.ResultCode getLastResultCode() {
        return lastResultCode;
    }
}
