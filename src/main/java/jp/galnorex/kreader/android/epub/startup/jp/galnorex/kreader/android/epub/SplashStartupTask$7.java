package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.widget.Toast;

import jp.cdjapan.ebook.android.R;

/**
 * The licence check refused the app: on the UI thread the user is told and the app's screens
 * close.
 */
public class SplashStartupTask$7 implements Runnable {

    private final SplashStartupTask task;

    public SplashStartupTask$7(SplashStartupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final Activity activity = SplashStartupTask.getActivity(task);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity.getApplicationContext(), R.string.LICENSE_REFUSED_MESSAGE, Toast.LENGTH_LONG).show();
                activity.finishAffinity();
            }
        });
    }
}
