package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import android.content.DialogInterface;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;

/**
 * OK on the "storage permission not granted" notice: start-up goes on to the main screen.
 */
public class SplashStartupTask$1 implements DialogInterface.OnClickListener {

    private final SplashStartupTask task;

    public SplashStartupTask$1(SplashStartupTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The main screen opens first; then the launch is recorded and the splash closes.
        SplashStartupTask.openMainScreen(task);
        // After this, later starts are no longer first launches.
        AppPreferences.setLaunchCompleted(SplashStartupTask.getActivity(task).getApplicationContext(), Boolean.valueOf(true));
        SplashStartupTask.getActivity(task).finish();
    }
}
