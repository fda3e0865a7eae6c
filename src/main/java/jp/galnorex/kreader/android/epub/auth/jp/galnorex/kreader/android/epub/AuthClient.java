package jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub;

import android.content.Context;

/**
 * Asks the stored session whether the user is signed in and holds valid tokens.
 */
public class AuthClient {

    private final Context context;

    public AuthClient(Context context) {
        this.context = context;
    }

    public TokenInfo getTokenInfo() {
        return AuthSession.getTokenInfo(context);
    }

    /** Holds a refresh token, so the access token can be renewed. */
    public boolean isLoggedIn() {
        String refreshToken = getTokenInfo().getRefreshToken();
        // An empty refresh token counts as none.
        return refreshToken != null && refreshToken.length() > 0;
    }

    /** Signed in to the store: a session exists. */
    public boolean isAuthenticated() {
        return AuthSession.getSessionId(context).length() > 0;
    }

    /** Signed in with an access token that has not expired. */
    public boolean isAuthorized() {
        String accessToken = getTokenInfo().getAccessToken();
        // The session id is required too, because clear drops it while leaving the tokens, so a
        // stored unexpired token alone is not enough.
        return isAuthenticated() && accessToken != null && accessToken.length() > 0 && !isExpired();
    }

    boolean isExpired() {
        long expiresAt = getTokenInfo().getExpiresAt();
        // A stored expiry of 0, which is also what is read when nothing is stored, counts as not
        // expired; only a time in the past does.
        return expiresAt > 0 && expiresAt < System.currentTimeMillis();
    }
}
