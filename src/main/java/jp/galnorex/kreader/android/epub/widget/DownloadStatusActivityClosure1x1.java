package jp.galnorex.kreader.android.epub.widget;

import android.content.DialogInterface;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ReportTask;

/**
 * "Send error report" on a failed download's error dialog: reports the failing URL.
 */
public class DownloadStatusActivityClosure1x1 implements DialogInterface.OnClickListener {

    private final DownloadStatusActivityClosure closure;
    private final String errorUrl;

    public DownloadStatusActivityClosure1x1(DownloadStatusActivityClosure closure, String errorUrl, DownloadItem item) {
        this.closure = closure;
        this.errorUrl = errorUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Application context, so the report task holds no reference to the activity or dialog.
        new ReportTask(closure.activity.getApplicationContext()).executeOnLegacy(new String[] {errorUrl});
    }
}
