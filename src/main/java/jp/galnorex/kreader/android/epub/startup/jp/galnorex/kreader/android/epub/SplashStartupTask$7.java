package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import jp.cdjapan.ebook.android.R;

/**
 * The licence check refused the app: on the UI thread the start is stopped before it opens the
 * bookshelves, the user is told and the app's screens and task close.
 */
public class SplashStartupTask$7 implements Runnable {

    private final SplashStartupTask task;

    public SplashStartupTask$7(SplashStartupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final Activity activity = SplashStartupTask.getActivity(task);
        // The answer may arrive off the UI thread, and the toast and the finishing must run on it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // With false, a running background step is not interrupted; only its result
                // handling is skipped.
                task.cancel(false);
                Toast.makeText(activity.getApplicationContext(), R.string.LICENSE_REFUSED_MESSAGE, Toast.LENGTH_LONG).show();
                // This closes the activities of this task; the loop below also removes every task
                // of the app.
                activity.finishAffinity();
                // the bookshelves, when the start opened them before this answer, close with the app's task
                for (ActivityManager.AppTask appTask : ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks()) {
                    appTask.finishAndRemoveTask();
                }
            }
        });
    }
}
