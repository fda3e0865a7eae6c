package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.CredentialRequestClient;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 27: reservation download settings and device registration. */
@RunWith(RobolectricTestRunner.class)
public class ReservationSettingsJobTest {

    // the screen shows the device's name once the store answered; its progress dialog while it asks
    private static CheckBox settled(ReservationDownloadSettingsActivity screen) throws Exception {
        TextView name = (TextView) screen.findViewById(R.id.registaredDeviceNameTextView);
        for (int i = 0; i < 200 && (name.length() == 0 || ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return (CheckBox) screen.findViewById(R.id.reservationCheckState);
    }

    // Signed in, the screen gets the device code (DeviceTokenRequest) and reads the device's
    // registration (ProgressRequest). Ticking the box registers the device with the store
    // (SessionRequest) and keeps the choice: the store answers it reserved under its name, and the
    // screen opened again shows it ticked.
    @Test
    public void deviceIsRegisteredAndTheChoiceKept() throws Exception {
        StoreServer server = StoreServer.start();
        server.addAccount("reader", "secret");
        assertEquals(ApiResult.ResultCode.SUCCESS,
                CredentialRequestClient.submitCredentials("reader", "secret", RuntimeEnvironment.getApplication()));
        ReservationDownloadSettingsActivity screen = Robolectric.buildActivity(ReservationDownloadSettingsActivity.class).setup().get();
        assertFalse(settled(screen).isChecked());
        settled(screen).performClick();
        assertTrue(settled(screen).isChecked());
        List<String> requests = server.requests();
        String device = requests.get(2).substring(requests.get(2).indexOf("?deviceId="));
        assertTrue(requests.get(1).startsWith("GET /epubapi/device/acode?cmid="));
        assertEquals("GET /epubapi/device/reservation/status" + device, requests.get(2));
        assertEquals("GET /epubapi/device/reservation" + device, requests.get(3));
        assertEquals("GET /epubapi/device/reservation/status" + device, requests.get(4));
        assertTrue(((TextView) screen.findViewById(R.id.registaredDeviceNameTextView)).getText().toString().startsWith("device "));

        ReservationDownloadSettingsActivity again = Robolectric.buildActivity(ReservationDownloadSettingsActivity.class).setup().get();
        assertTrue(settled(again).isChecked());
    }
}
