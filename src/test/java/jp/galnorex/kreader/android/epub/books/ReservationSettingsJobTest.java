package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import jp.cdjapan.ebook.android.R;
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

    // Without a user id the screen asks for the device code (DeviceTokenRequest); the stand-in has no
    // such path yet (404) and the screen reports that the device could not be registered.
    @Test
    public void deviceRegistrationStopsAtTheStandIn() throws Exception {
        StoreServer server = StoreServer.start();
        ReservationDownloadSettingsActivity screen = Robolectric.buildActivity(ReservationDownloadSettingsActivity.class).setup().get();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(screen.getString(R.string.FAILED_DOWNLOAD_RESERVATION_DEVICE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.requests().get(0).startsWith("GET /epubapi/device/acode?cmid="));
    }
}
