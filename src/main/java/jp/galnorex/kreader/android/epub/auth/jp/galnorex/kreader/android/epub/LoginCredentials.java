/*
 * Mutable holder pairing a user ID with a password, both null after the no-argument constructor
 * until set. Each value is stored and read as given through its own setter and getter, with no
 * validation, and the setters catch SessionException.
 */
package jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub;

/**
 * 認証用クレデンシャル (資格情報)
 *
 */
public class LoginCredentials {
    private String userId;
    private String password;

    public LoginCredentials() {
        super();
    }

    // パスワードへのアクセス用ゲッター
    public String getPassword() {
        return this.password;
    }

    // ユーザIDへのアクセス用ゲッター
    public String getUserId() {
        return this.userId;
    }

    // ユーザID設定用セッター
    public void setUserId(String id) {
        try {
            this.userId = id;
        } catch (SessionException sessionException) {
            return;
        }
    }

    // パスワード設定用セッター
    public void setPassword(String pass) {
        try {
            this.password = pass;
        } catch (SessionException sessionException) {
            return;
        }
    }
}
