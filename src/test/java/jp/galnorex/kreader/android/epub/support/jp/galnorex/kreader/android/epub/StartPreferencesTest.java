package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AppPreferences the start-up writes and reads back (SplashActivity, SplashStartupTask). */
@RunWith(RobolectricTestRunner.class)
public class StartPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startUpValuesRoundTrip() {
        // a first launch until the start completes; the licence check's prompt is on by default
        assertFalse(AppPreferences.isLaunchCompleted(context));
        assertTrue(AppPreferences.isPermissionPromptEnabled(context));
        AppPreferences.setLaunchCompleted(context, Boolean.TRUE);
        assertTrue(AppPreferences.isLaunchCompleted(context));
        // each storage is set up once, by its own index
        AppPreferences.markStorageInitialized(context, 1);
        assertTrue(AppPreferences.isStorageInitialized(context, 1));
        assertFalse(AppPreferences.isStorageInitialized(context, 0));
        // the version before an update, compared after it
        AppPreferences.setPreviousVersionName(context, "126");
        assertEquals("126", AppPreferences.getLastVersionName(context));
    }
}
