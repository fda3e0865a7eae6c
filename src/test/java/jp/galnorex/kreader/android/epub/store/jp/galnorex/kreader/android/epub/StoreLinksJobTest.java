package jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.galnorex.kreader.android.epub.mypage.MyPageActivity;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.PortalLinkOpener;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UrlBuilder;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 19: help and store links. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksJobTest {

    // Links are the server setting and their paths: the viewer help page (EpubViewerMenu.openHelpPage),
    // the store home (drawer menu) and a product (end of book) open as VIEW intents; My Page opens in
    // the app's browser. The store answers the pages. Signed in (the login screen), the store home
    // carries the member's id that the sign-in kept, encrypted (cmid=).
    @Test
    public void linksOpenTheServersPages() throws Exception {
        StoreServer store = StoreServer.start();
        String server = store.url();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PortalLinkOpener.openMyPage(activity);
        // My Page starts the app's own MyPageActivity, not a VIEW intent.
        assertEquals(MyPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server + "/help/viewer", UrlBuilder.getViewerHelpUrl(activity));
        StoreLauncher.openHome(activity);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals(server + "/store/", home.getDataString());
        StoreLauncher.openLink(activity, "B42");
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        // A product link carries the lang=en query parameter.
        assertEquals(server + "/store/product/B42?lang=en", product.getDataString());
        for (String page : new String[] {UrlBuilder.getViewerHelpUrl(activity), home.getDataString(), product.getDataString()}) {
            // Opens a real HTTP connection to each link, so the store must answer every path with
            // 200.
            assertEquals(page, 200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        }
        TestBooks.signIn(store);
        StoreLauncher.openHome(activity);
        Uri member = shadowOf(activity).getNextStartedActivity().getData();
        assertTrue(member.toString().startsWith(server + "/store/?cmid="));
        // -1 would mean no member id, so this guards the decrypt comparison below against passing
        // on an unset id.
        assertNotEquals(-1, AppPreferences.getUserId(activity));
        // cmid must decrypt back to the stored member id.
        assertEquals(String.valueOf(AppPreferences.getUserId(activity)), CipherHelper.decrypt(member.getQueryParameter("cmid")));
    }
}
