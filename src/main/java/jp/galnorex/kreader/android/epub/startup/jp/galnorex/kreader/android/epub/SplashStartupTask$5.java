package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

/**
 * Called when the user has answered the permission prompt: the licence check starts.
 */
public class SplashStartupTask$5 implements Runnable {

    private final SplashStartupTask task;

    public SplashStartupTask$5(SplashStartupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The task's start-up step runs on whichever thread runs this.
        SplashStartupTask.performStartup(task);
    }
}
