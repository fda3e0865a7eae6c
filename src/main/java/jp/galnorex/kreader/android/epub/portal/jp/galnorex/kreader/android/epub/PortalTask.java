package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.os.Looper;

import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Runs a purchase download ({@link PurchaseDownloader#startDownload}) and reports its end
 * to the downloader's callback.
 */
public class PortalTask extends AsyncTaskWrapper {

    private final PurchaseDownloader downloader;
    private boolean quit;

    public PortalTask(PurchaseDownloader downloader) {
        this.downloader = downloader;
    }

    /** A background task can be started only from the main thread. */
    public boolean isAsynchronous() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void runInBackground() {
        try {
            // Marked as started before the download so it reads as running for the whole call.
            // onFinished clears the flag.
            downloader.setStarted(true);
            downloader.startDownload();
            quit = false;
        } catch (PurchaseDownloader.CancelException e) {
            // Only a cancel is caught, and it is reported as onQuit instead of onDone. Any other
            // exception leaves the method.
            quit = true;
        }
    }

    public void onFinished() {
        downloader.setStarted(false);
        if (quit) {
            downloader.getCallback().onQuit();
        } else {
            downloader.getCallback().onDone();
        }
    }

    @Override
    public void onPreExecute() {
        downloader.getCallback().onStart();
    }

    @Override
    public Object doInBackground(Object[] params) {
        runInBackground();
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        onFinished();
    }
}
