package jp.galnorex.kreader.android.epub.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub.MemoryCheckTask;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;

/** Job 29: MemoryMonitoringActivity watches the heap with MemoryCheckTask while it is in front. */
@RunWith(RobolectricTestRunner.class)
public class LowMemoryJobTest {

    /**
     * Read by reflection, so renaming the field breaks this helper only when the tests run.
     */
    private static MemoryCheckTask task(MemoryMonitoringActivity activity) throws Exception {
        Field field = MemoryMonitoringActivity.class.getDeclaredField("memoryTask");
        field.setAccessible(true);
        return (MemoryCheckTask) field.get(activity);
    }

    // The task runs from resume to pause. Its danger report (the result it returns on a nearly full
    // heap) shows DangerDialogFactory's dialog; OK with "don't show again" ticked turns the watch off.
    @Test
    public void dangerReportWarnsAndCanTurnTheWatchOff() throws Exception {
        ActivityController<MemoryMonitoringActivity> screen = Robolectric.buildActivity(MemoryMonitoringActivity.class).setup();
        MemoryCheckTask task = task(screen.get());
        // setup() runs through resume, so the watch is already running.
        assertEquals(AsyncTask.Status.RUNNING, task.getStatus());
        // Calls the result handler directly with a danger report instead of waiting for the heap
        // to fill.
        task.onPostExecute(Boolean.TRUE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.get().getString(R.string.MEMORY_DANGER_DIALOG_MESSAGE), Shadows.shadowOf(dialog).getMessage().toString());
        ((CheckBox) dialog.findViewById(R.id.dialogHideCheckbox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the OK button posts, including saving the preference.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.isMonitoringEnabled(screen.get()));
        // Pause must cancel the task and clear the field.
        screen.pause();
        assertTrue(task.isCancelled());
        assertNull(task(screen.get()));
    }

    // Turned off (the dialog's "don't show again" box), the screen watches nothing.
    @Test
    public void noWatchWhenMonitoringIsOff() throws Exception {
        // Set before the screen is built, since the watch starts when the screen resumes.
        AppPreferences.setMonitoringEnabled(RuntimeEnvironment.getApplication(), false);
        assertNull(task(Robolectric.buildActivity(MemoryMonitoringActivity.class).setup().get()));
    }
}
