package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.util.Collections;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 22: sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    // The sign-in check (SessionRequest.checkSession) reaches the stand-in on its lost path ""
    // (404 → INVALID_RESPONSE): the screen says the login failed.
    @Test
    public void signInStopsAtTheEmptySessionPath() throws Exception {
        StoreServer server = StoreServer.start();
        server.addAccount("reader", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.LoginUserIdEdit)).setText("reader");
        ((EditText) login.findViewById(R.id.LoginPasswordEdit)).setText("secret");
        login.findViewById(R.id.LoginButton).performClick();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(login.getString(R.string.LOGIN_FAILED), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("reader", AppPreferences.getStoredId(login));
        assertEquals(Collections.singletonList("GET /"), server.requests());
    }
}
