package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.Arrays;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthClient;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.bookshelf.BookshelfViewPagerActivity;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DatabaseSyncTask;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 22: sign-in, session check, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Waits up to 200 times at 25 ms, about 5 seconds, and stops once the screen finishes or a
     * dialog shows; it returns either way, so callers check which happened.
     */
    private static LoginActivity signIn(String loginId, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.LoginUserIdEdit)).setText(loginId);
        ((EditText) login.findViewById(R.id.LoginPasswordEdit)).setText(password);
        login.findViewById(R.id.LoginButton).performClick();
        for (int i = 0; i < 200 && !login.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return login;
    }

    // A held account signs in (CredentialRequestClient), the session, the member's id and status are kept,
    // the session checked (SessionRequest), the member's device code got (DeviceTokenRequest) and the
    // bookshelves open.
    @Test
    public void storedAccountSignsIn() throws Exception {
        StoreServer server = StoreServer.start();
        server.addAccount("reader", "secret");
        LoginActivity login = signIn("reader", "secret");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BookshelfViewPagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(new AuthClient(login).isAuthorized());
        assertEquals("reader", AppPreferences.getStoredId(login));
        // The checks only rule out -1, so any stored id or status passes.
        assertNotEquals(-1, AppPreferences.getUserId(login));
        assertNotEquals(-1, AppPreferences.getUserStatus(login));
        // Sign-in is posted first and the session checked second with the token just received.
        assertEquals(Arrays.asList("POST /epubapi/auth/login", "GET /epubapi/auth/session/" + AuthSession.getAuthToken(login)),
                server.requests().subList(0, 2));
        // Only the prefix is checked, since the member id in the query comes from the sign-in.
        assertTrue(server.requests().get(2).startsWith("GET /epubapi/device/acode?cmid="));
    }

    // A wrong password is refused: the screen says the login failed and nothing is kept.
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        StoreServer.start().addAccount("reader", "secret");
        LoginActivity login = signIn("reader", "wrong");
        // The refusal is shown as a dialog, and the sign-in screen stays open.
        assertEquals(login.getString(R.string.LOGIN_FAILED), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new AuthClient(login).isAuthenticated());
    }

    // A session the server ended is renewed with the token (AuthenticatedRequestHandler →
    // AccessTokenRequest) and the request that met the 401 goes through.
    @Test
    public void endedSessionIsRenewed() throws Exception {
        StoreServer server = StoreServer.start();
        server.addAccount("reader", "secret");
        LoginActivity login = signIn("reader", "secret");
        String session = AuthSession.getSessionId(login);
        // Ended after sign-in, so the next signed-in request meets a 401.
        server.expireSessions();
        // The refresh reads and writes the bookshelf tables, so they must exist before it runs.
        ShelfTests.existingDatabase(login.getApplication());
        // the bookshelf refresh (RefreshTokenTask → DatabaseSyncTask) is such a signed-in request; what
        // it reads from the delivery is DatabaseSyncTask's own (its keys may still be "")
        try {
            // Whether fetch finishes or throws, the requests it made are checked below.
            DatabaseSyncTask.fetch(login, null);
        } catch (DownloadException2 deliveryKeys) {
        }
        // The renewal replaces the session id that was kept at sign-in.
        assertNotEquals(session, AuthSession.getSessionId(login));
        assertEquals("reader", AppPreferences.getStoredId(login)); // a signed-in request keeps the app's settings
        // The first three requests belong to the sign-in; then the same delivery call appears
        // before and after the token request.
        assertEquals(Arrays.asList("GET /epubapi/my/bookshelf/delivery?maxSize=100", "POST /epubapi/auth/token",
                "GET /epubapi/my/bookshelf/delivery?maxSize=100"), server.requests().subList(3, 6));
    }
}
