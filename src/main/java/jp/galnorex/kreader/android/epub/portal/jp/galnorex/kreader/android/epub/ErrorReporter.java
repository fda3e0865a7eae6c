package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

/**
 * Sends a download error report to the store: {@link ReportTask} under the download service's name.
 */
public class ErrorReporter extends ReportTask {

    /**
     * Adds nothing: ReportTask does the sending.
     */
    public ErrorReporter(Context context) {
        super(context);
    }
}
