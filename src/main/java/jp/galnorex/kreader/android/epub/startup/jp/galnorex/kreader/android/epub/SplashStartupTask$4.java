package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import android.content.DialogInterface;

/**
 * OK on a start-up error message: the splash screen closes.
 */
public class SplashStartupTask$4 implements DialogInterface.OnClickListener {

    private final SplashStartupTask task;

    public SplashStartupTask$4(SplashStartupTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the splash activity finishes; no other screen is opened here.
        SplashStartupTask.getActivity(task).finish();
    }
}
