package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.content.Context;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;

/** How a queued book download ended (the download service's result). */
public enum DownloadRequest {
    DOWNLOADED,
    COMPLETED,
    SKIPPED,
    DEFERRED,
    CANCELLED,
    ABORTED,
    FAILED,
    SESSION_EXPIRED,
    REJECTED,
    NOT_FOUND,
    NETWORK_ERROR,
    LIMIT_REACHED,
    UNAVAILABLE,
    INVALID,
    UNSUPPORTED_FORMAT,
    SERVER_ERROR,
    CONTENT_ERROR,
    DECODE_ERROR,
    WRITE_ERROR,
    COPY_ERROR;

    /** The part of a book whose file step failed, named in a download error message. */
    public static final String CONTENT_LABEL = "content";
    public static final String RESOURCE_LABEL = "resource";

    /** The download result a store result code stands for (FAILED when none does). */
    public static DownloadRequest of(ApiResult.ResultCode code) {
        for (DownloadRequest value : values()) {
            if (value.name().equals(code.name())) {
                return value;
            }
        }
        return FAILED;
    }

    /** The dialog the download status screen shows for an ended download (not shown yet). */
    public AlertDialog createErrorDialog(String errorCode, Context context) {
        // The message is the same for every result; only errorCode tells them apart. OK has no
        // listener, so it only closes the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.ERROR_DIALOG_CODE_MESSAGE, errorCode))
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
