/*
 * An activity that runs a MemoryCheckTask while it is resumed, but only if monitoring is enabled
 * in AppPreferences. When the task's listener reports danger, the activity shows the danger
 * dialog. onResume starts a new task and onPause cancels it and clears the field, so each resume
 * cycle has its own task. The view, content and data-source hooks are left empty.
 */
package jp.galnorex.kreader.android.epub.monitoring;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub.DangerDialogFactory;
import jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub.MemoryCheckTask;
import jp.galnorex.kreader.android.epub.monitoring.jp.galnorex.kreader.android.epub.MemoryException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;

public class MemoryMonitoringActivity extends KreaderActivity {

    /**
     * Task for the current resume; null while paused or when monitoring is disabled.
     */
    private MemoryCheckTask memoryTask;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onSetupViews() {}

    @Override
    public void onSetupContent() {}

    @Override
    public EpubDatabase2 getDataSource() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != memoryTask) {
            memoryTask.cancel(false);
            // Nulling the field lets the next onResume start a fresh task.
            memoryTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is checked on each resume, so unticking monitoring through the dialog stops tasks
        // from the next resume on.
        if (AppPreferences.isMonitoringEnabled(getApplicationContext())) {
            memoryTask = new MemoryCheckTask(new MemoryCheckTask.MemoryCheckListener() {

                public void onMemoryDanger() {
                    showDangerDialog();
                }
            });

            memoryTask.executeOnLegacy();
        }
    }

    /**
     * Show "danger dialog" about memory.
     */
    private void showDangerDialog() {
        try {
            // The OK button of this dialog writes the inverse of its checkbox back to the
            // monitoring preference.
            DangerDialogFactory.createHideCheckboxDialog(this).show();
        } catch (MemoryException e) {
            // ignore
        }
    }

}
