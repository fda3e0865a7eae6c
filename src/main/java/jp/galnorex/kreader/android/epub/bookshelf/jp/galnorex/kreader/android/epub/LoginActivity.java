package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.LoginCredentials;
import jp.galnorex.kreader.android.epub.bookshelf.BookshelfViewPagerActivity;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.CredentialRequestClient;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DeviceTokenRequest;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SessionRequest;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.cdjapan.ebook.android.R;

/**
 * Signs the user in again after the token could not be refreshed (CredentialRequestClient); the
 * bookshelves open when the server accepts the session.
 */
public class LoginActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login);
    }

    /**
     * This method reads both fields, stores the user id, then runs sign-in, the session check and
     * the device token request in order off the main thread.
     */
    public void onLoginButtonClicked(View view) {
        final LoginCredentials credentials = new LoginCredentials();
        credentials.setUserId(((EditText) findViewById(R.id.LoginUserIdEdit)).getText().toString());
        credentials.setPassword(((EditText) findViewById(R.id.LoginPasswordEdit)).getText().toString());
        // If either field is empty, this returns with no message, before the id is stored or the
        // button disabled.
        if (credentials.getUserId().length() == 0 || credentials.getPassword().length() == 0) {
            return;
        }
        // The id is stored before the request, so it stays stored even when sign-in fails.
        AppPreferences.setStoredId(this, credentials.getUserId());
        // The button is disabled so a second tap cannot start another request. onPostExecute
        // enables the LoginButton view again.
        view.setEnabled(false);
        new AsyncTask<Void, Void, ApiResult.ResultCode>() {
            protected ApiResult.ResultCode doInBackground(Void... params) {
                try {
                    ApiResult.ResultCode signIn = CredentialRequestClient.submitCredentials(
                            credentials.getUserId(), credentials.getPassword(), LoginActivity.this);
                    // Each request runs only after the one before returned SUCCESS; otherwise the
                    // first failing code is passed on unchanged.
                    ApiResult.ResultCode session = signIn == ApiResult.ResultCode.SUCCESS ? new SessionRequest(LoginActivity.this).checkSession() : signIn;
                    // the member's device code (the reservation screen reads the device's registration with it)
                    return session == ApiResult.ResultCode.SUCCESS ? new DeviceTokenRequest(LoginActivity.this).execute() : session;
                } catch (ApiException e) {
                    // An ApiException from any step ends as null, which onPostExecute shows as a
                    // failed login.
                    return null;
                }
            }

            protected void onPostExecute(ApiResult.ResultCode result) {
                findViewById(R.id.LoginButton).setEnabled(true);
                // Only SUCCESS opens the bookshelves; null and every other code show the failure
                // dialog.
                if (ApiResult.ResultCode.SUCCESS == result) {
                    startActivity(new Intent(LoginActivity.this, BookshelfViewPagerActivity.class));
                    // finish removes this screen, so going back from the bookshelves does not
                    // return to it.
                    finish();
                } else {
                    new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.LOGIN_FAILED)
                            .setPositiveButton(R.string.OK, null).show();
                }
            }
        }.execute();
    }
}
