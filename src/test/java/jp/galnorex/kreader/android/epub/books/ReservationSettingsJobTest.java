package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 27: reservation download settings and device registration. */
@RunWith(RobolectricTestRunner.class)
public class ReservationSettingsJobTest {

    // Without a user id the screen asks the store for the device code (DeviceTokenRequest), which it
    // keeps. The registration status (ProgressRequest) then needs the "progress" preference, which
    // nothing writes: the screen reports that the device could not be registered.
    @Test
    public void deviceCodeIsRegistered() throws Exception {
        StoreServer server = StoreServer.start();
        ReservationDownloadSettingsActivity screen = Robolectric.buildActivity(ReservationDownloadSettingsActivity.class).setup().get();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(server.requests().get(0).startsWith("GET /epubapi/device/acode?cmid="));
        assertEquals(1, AppPreferences.getDeviceToken(screen));
        assertEquals(screen.getString(R.string.FAILED_DOWNLOAD_RESERVATION_DEVICE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
