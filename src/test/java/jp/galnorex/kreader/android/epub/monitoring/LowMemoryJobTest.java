package jp.galnorex.kreader.android.epub.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.AsyncTask;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub.DangerDialogFactory;
import jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub.MemoryCheckTask;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;

/** Job 29: MemoryMonitoringActivity watches the heap with MemoryCheckTask while it is in front. */
@RunWith(RobolectricTestRunner.class)
public class LowMemoryJobTest {

    private static MemoryCheckTask task(MemoryMonitoringActivity activity) throws Exception {
        Field field = MemoryMonitoringActivity.class.getDeclaredField("memoryTask");
        field.setAccessible(true);
        return (MemoryCheckTask) field.get(activity);
    }

    // The task runs from resume to pause. Its danger report (the result it returns on a nearly full
    // heap) opens DangerDialogFactory's dialog, which stops at getSystemService(""): no inflater.
    @Test
    public void dangerReportStopsAtTheUnnamedInflaterService() throws Exception {
        ActivityController<MemoryMonitoringActivity> screen = Robolectric.buildActivity(MemoryMonitoringActivity.class).setup();
        MemoryCheckTask task = task(screen.get());
        assertEquals(AsyncTask.Status.RUNNING, task.getStatus());
        try {
            task.onPostExecute(Boolean.TRUE);
            fail("danger dialog built");
        } catch (NullPointerException e) {
            ShelfTests.assertThrownIn(e, DangerDialogFactory.class, "createHideCheckboxDialog");
        }
        screen.pause();
        assertTrue(task.isCancelled());
        assertNull(task(screen.get()));
    }

    // Turned off (the dialog's "don't show again" box), the screen watches nothing.
    @Test
    public void noWatchWhenMonitoringIsOff() throws Exception {
        AppPreferences.setMonitoringEnabled(RuntimeEnvironment.getApplication(), false);
        assertNull(task(Robolectric.buildActivity(MemoryMonitoringActivity.class).setup().get()));
    }
}
