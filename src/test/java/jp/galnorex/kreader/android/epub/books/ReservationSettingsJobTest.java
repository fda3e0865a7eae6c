package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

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

    // Without a user id the screen asks for the device code (DeviceTokenRequest); its ID path decodes
    // to "", so "cmid=" lands right after the port: no valid host, the stand-in is not reached, and
    // the screen reports that the device could not be registered.
    @Test
    public void deviceRegistrationStopsAtTheEmptyIdPath() throws Exception {
        StoreServer server = StoreServer.start();
        ReservationDownloadSettingsActivity screen = Robolectric.buildActivity(ReservationDownloadSettingsActivity.class).setup().get();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(screen.getString(R.string.FAILED_DOWNLOAD_RESERVATION_DEVICE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Collections.emptyList(), server.requests());
    }
}
