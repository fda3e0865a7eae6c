package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ContentErrorType;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

/**
 * A downloaded book the reader cannot open; its detail goes into the error report.
 */
public class UnsupportedFormatException2 extends DownloadException2 {

    private static final long serialVersionUID = 1L;

    private final ContentErrorType detail;

    public UnsupportedFormatException2(ContentErrorType detail, String message, Throwable cause) {
        // The message and cause go to DownloadException2. The detail is kept only here, for the
        // error report.
        super(message, cause);
        this.detail = detail;
    }

    public ContentErrorType getDetail() {
        return detail;
    }
}
