package jp.galnorex.kreader.android.epub.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.TokenInfo;
import jp.galnorex.kreader.stubs.StoreServer;
import jp.cdjapan.ebook.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Job 23: My Page in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class MyPageJobTest {

    // With a session My Page loads its page on the server in the app's WebView (the store answers
    // it). The portal client loads open-url links on the server, passes native-browser links to the device's
    // apps, and ends the screen on the close link.
    @Test
    public void myPageLoadsPortalAddresses() throws Exception {
        String server = StoreServer.start().url();
        TokenInfo tokens = new TokenInfo();
        tokens.setAccessToken("access");
        AuthSession.save(RuntimeEnvironment.getApplication(), "session", tokens);
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        ShadowWebView web = shadowOf(page.getWebView());
        assertEquals(server + "/mypage?lang=" + Locale.getDefault().getLanguage(), web.getLastLoadedUrl());
        assertEquals(200, ((HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection()).getResponseCode());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), "bookwalker://open-url?url=/my/orders"));
        assertEquals(server + "/my/orders", web.getLastLoadedUrl());
        // a link for the device's own apps that none opens (no app store here) leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.getWebView(),
                "bookwalker://open-native-browser?url=market://details?id=jp.cdjapan.ebook.android"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), "bookwalker://close-browser"));
        assertTrue(page.isFinishing());
    }

    // Without a session My Page says it cannot be opened, and closes once the message is acknowledged.
    @Test
    public void myPageWithoutSessionSaysSoAndCloses() {
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.MY_PAGE_ACTIVITY_1), shadowOf(message).getMessage());
        assertFalse(page.isFinishing());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }
}
