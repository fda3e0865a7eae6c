package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.List;

import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Deletes the cached files of a purchase download in the background as soon as it is made,
 * then tells the downloader's callback.
 */
public class CacheCleanupTask extends AsyncTaskWrapper {

    private final PurchaseDownloader downloader;
    private final List<String> fileNames;

    public CacheCleanupTask(PurchaseDownloader downloader, List<String> fileNames) {
        this.downloader = downloader;
        this.fileNames = fileNames;
        // Starts itself: constructing one already deletes the files.
        executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        Context context = downloader.getHostActivity().getApplicationContext();
        for (String name : fileNames) {
            // Deletes only app-private files by name. A name with no file is skipped without
            // error.
            context.deleteFile(name);
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // Runs once every deletion has been tried, whichever of them succeeded.
        downloader.getCallback().onDone();
    }
}
