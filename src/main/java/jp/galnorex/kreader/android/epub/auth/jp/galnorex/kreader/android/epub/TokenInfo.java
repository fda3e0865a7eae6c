/*
 * Mutable holder for an access token, a long expiry value and a refresh token. After the
 * no-argument constructor both strings are null and the expiry is 0. Each field is written only by
 * its own setter and read by its own getter, and nothing here checks the expiry or links the two
 * tokens.
 */
package jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub;

/**
 * アクセストークン等を保持するデータクラス
 *
 */
public class TokenInfo {
    private String accessToken;
    /**
     * Stays 0 until setExpiresAt is called; this class never compares it with a clock.
     */
    private long expiresAt;
    private String refreshToken;

    public TokenInfo() {
        super();
    }

    // アクセストークンへのアクセス用ゲッター
    public String getAccessToken() {
        return this.accessToken;
    }

    // アクセストークンの期限へのアクセス用ゲッター
    public long getExpiresAt() {
        return this.expiresAt;
    }

    // アクセストークンの期限設定用セッター
    public void setExpiresAt(long expiresAt) {
        try {
            this.expiresAt = expiresAt;
        } catch (StateException tokenStateException) {
            return;
        }
    }

    // リフレッシュトークンへのアクセス用ゲッター
    public String getRefreshToken() {
        return this.refreshToken;
    }

    // アクセストークン設定用セッター
    public void setAccessToken(String token) {
        try {
            this.accessToken = token;
        } catch (StateException tokenStateException) {
            return;
        }
    }

    // リフレッシュトークン設定用セッター
    public void setRefreshToken(String token) {
        try {
            this.refreshToken = token;
        } catch (StateException tokenStateException) {}
    }
}
