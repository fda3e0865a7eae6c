package jp.galnorex.kreader.android.epub.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** Job 1: the start's version check against the store (VersionCheckTask → VersionInfoApi). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity startWith(String required, String latest) throws Exception {
        StoreServer.start().setAppVersions(required, latest);
        // Enough free space that the storage check passes and the version check is reached.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 500, 500);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The version check reports through a dialog, so its appearance means the answer has been
        // handled.
        TestBooks.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    // The app (1.0.0) is older than the oldest version the store lets run: the splash says an update
    // is required and closes.
    @Test
    public void olderThanRequiredCloses() throws Exception {
        // The required version 2.0.0 is above the app's 1.0.0.
        SplashActivity splash = startWith("2.0.0", "2.0.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.VERSION_UPDATE_REQUIRED_MESSAGE), Shadows.shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }

    // A newer version is out but this one may run: the splash says so (OK goes on with the start).
    @Test
    public void olderThanLatestGoesOn() throws Exception {
        // The app's 1.0.0 meets the required 1.0.0, so it may run; 1.2.0 is newer, so only a
        // notice is shown.
        startWith("1.0.0", "1.2.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.VERSION_UPDATE_MESSAGE), Shadows.shadowOf(dialog).getMessage());
    }
}
