package jp.galnorex.kreader.android.epub.portal;

import android.app.Activity;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookDownloadTask;

/**
 * After the reading state of a book was changed on its detail screen: syncs it with the
 * store ({@link BookDownloadTask}), then lets the screen go on.
 */
public class PortalDialogs {

    /**
     * Same as PortalActions.showConfirm. The task keeps only the activity's application context.
     */
    public static void confirm(Activity activity, String bookKey, BookDownloadTask.Listener listener) {
        new BookDownloadTask(activity, bookKey, false, listener).executeOnLegacy();
    }
}
