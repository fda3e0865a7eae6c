package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;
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

    // the screen shows the device's name once the store answered; its progress dialog while it asks
    private static CheckBox settled(ReservationDownloadSettingsActivity screen) throws Exception {
        // Polls up to 200 times, 25 ms apart (about 5 s), until the name is shown and the progress
        // dialog is gone. On timeout it still returns the box, and the assertions fail.
        TextView name = (TextView) screen.findViewById(R.id.registaredDeviceNameTextView);
        for (int i = 0; i < 200 && (name.length() == 0 || ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return (CheckBox) screen.findViewById(R.id.reservationCheckState);
    }

    // Signed in (the login screen, which gets the member's device code: DeviceTokenRequest), the screen
    // reads the device's registration directly (ProgressRequest). Ticking the box registers the device with the store
    // (SessionRequest) and keeps the choice: the store answers it reserved under its name, and the
    // screen opened again shows it ticked.
    @Test
    public void deviceIsRegisteredAndTheChoiceKept() throws Exception {
        StoreServer server = StoreServer.start();
        TestBooks.signIn(server);
        ReservationDownloadSettingsActivity screen = Robolectric.buildActivity(ReservationDownloadSettingsActivity.class).setup().get();
        assertFalse(settled(screen).isChecked());
        // The click starts registration. The next settled call waits for the store's answer before
        // the box is read.
        settled(screen).performClick();
        assertTrue(settled(screen).isChecked());
        List<String> requests = server.requests();
        // The device id suffix, from "?deviceId=" to the end, is taken from a recorded request, so
        // the lines below compare whole requests. Requests 0 and 1 are sign-in, 2 the device code,
        // 3 the status, 4 the registration and 5 the status again.
        String device = requests.get(3).substring(requests.get(3).indexOf("?deviceId="));
        assertTrue(requests.get(2).startsWith("GET /epubapi/device/acode?cmid="));
        assertEquals("GET /epubapi/device/reservation/status" + device, requests.get(3));
        assertEquals("GET /epubapi/device/reservation" + device, requests.get(4));
        assertEquals("GET /epubapi/device/reservation/status" + device, requests.get(5));
        assertTrue(((TextView) screen.findViewById(R.id.registaredDeviceNameTextView)).getText().toString().startsWith("device "));

        // A new screen reads the registration again, so a ticked box here comes from the kept
        // choice.
        ReservationDownloadSettingsActivity again = Robolectric.buildActivity(ReservationDownloadSettingsActivity.class).setup().get();
        assertTrue(settled(again).isChecked());
    }
}
