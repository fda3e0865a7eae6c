package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.EventTracker;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 30: server notices and analytics. */
@RunWith(RobolectricTestRunner.class)
public class NoticesJobTest {

    /**
     * Polls up to 200 times 25 ms (about 5 s), idling the main looper each turn so work the
     * updater posts there can run and reach the callback.
     */
    private static void update(Context context) throws Exception {
        final AtomicBoolean finished = new AtomicBoolean();
        NewsUpdater.update(context, () -> finished.set(true));
        for (int i = 0; i < 200 && !finished.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Fails the test when the 5 s run out, rather than going on with a half-finished update.
        assertTrue(finished.get());
    }

    // The store's notice (NewsUpdater → InformationMessageLoader) is shown, once for its version.
    // Analytics events go to the Tracker stand-in.
    @Test
    public void noticeIsShownOnce() throws Exception {
        StoreServer server = StoreServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The notice is stored with version 3; that version is what the second update below must
        // treat as already shown.
        server.setNotice("Maintenance tonight", 3);
        update(context);
        assertEquals("Maintenance tonight", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().get(0), server.requests().get(0).startsWith("GET /information/message.json?"));
        // Clears the first toast so the next check sees only what the second update shows.
        ShadowToast.reset();
        update(context);
        // Same notice, same version: the second update must show nothing.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(EventTracker.trackingEnabled);
        // Has no assertion: the test only requires that sending an event does not throw.
        EventTracker.sendEvent(context, "category", "action", "label");
    }
}
