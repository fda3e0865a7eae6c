package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;

/**
 * The licence check allowed the app: the allowance is recorded.
 */
public class SplashStartupTask$6 implements Runnable {

    private final SplashStartupTask task;

    public SplashStartupTask$6(SplashStartupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Stored against the application context, so the record outlives the splash activity.
        AppPreferences.setLicenseChecked(SplashStartupTask.getActivity(task).getApplicationContext(), true);
    }
}
