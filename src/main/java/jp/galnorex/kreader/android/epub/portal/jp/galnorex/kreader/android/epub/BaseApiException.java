package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileOps.FileOpResult;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;

/**
 * A failed book download step; its message carries the details for the error report
 * (see {@link ErrorInfo}).
 */
public class BaseApiException extends DownloadException2 {

    private static final long serialVersionUID = 1L;

    /**
     * Has no message and no cause.
     */
    public BaseApiException() {
    }

    public BaseApiException(Context context, String message, BookRecord.ContentKind kind, StorageConstants storage, Throwable cause) {
        // ErrorInfo builds the message from the details, so getMessage carries them.
        super(ErrorInfo.format(message, kind, storage), cause);
    }

    public BaseApiException(Context context, String message, String bookId, BookRecord.ContentKind kind, StorageConstants storage, Throwable cause) {
        super(ErrorInfo.format(message, bookId, kind, storage), cause);
    }

    public BaseApiException(Context context, String message, String bookId, BookRecord.ContentKind kind, StorageConstants storage,
            FileOpResult result, Throwable cause) {
        // result must not be null. Only its error goes into the message.
        super(ErrorInfo.format(message, bookId, kind, storage, result.error), cause);
    }
}
