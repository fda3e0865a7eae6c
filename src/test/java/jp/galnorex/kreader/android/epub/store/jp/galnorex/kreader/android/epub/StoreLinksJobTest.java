package jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.galnorex.kreader.android.epub.mypage.MyPageActivity;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.PortalLinkOpener;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UrlBuilder;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 19: help and store links. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksJobTest {

    // Links start with the server setting; their paths decode to "". My Page opens in the app's
    // browser; the store home intent's action decodes to "", which no app answers.
    @Test
    public void linksAreBuiltOnTheServerSetting() {
        String server = StoreServer.start().url();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PortalLinkOpener.openMyPage(activity);
        assertEquals(MyPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the address EpubViewerMenu.openHelpPage opens
        assertEquals(server, UrlBuilder.getViewerHelpUrl(activity));
        StoreLauncher.openHome(activity);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("", home.getAction());
        assertEquals(server + "/store/", home.getDataString());
    }
}
