package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.InformationMessageLoader;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.EventTracker;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 30: server notices and analytics. */
@RunWith(RobolectricTestRunner.class)
public class NoticesJobTest {

    // The notice fetch (NewsUpdater → InformationMessageLoader) builds its address from resource
    // strings that are "" and the time: no URL, no notice, nothing reaches the stand-in. Analytics
    // events go to the Tracker stand-in.
    @Test
    public void noticesStopAtTheEmptyAddress() throws Exception {
        StoreServer server = StoreServer.start();
        Context context = RuntimeEnvironment.getApplication();
        final AtomicBoolean finished = new AtomicBoolean();
        NewsUpdater.update(context, () -> finished.set(true));
        for (int i = 0; i < 200 && !finished.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(finished.get());
        assertNull(InformationMessageLoader.fetchInformationMessage(context));
        assertEquals(Collections.emptyList(), server.requests());
        assertTrue(EventTracker.trackingEnabled);
        EventTracker.sendEvent(context, "category", "action", "label");
    }
}
