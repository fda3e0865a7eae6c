package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;

/**
 * A folder of a book download could not be made.
 */
public class NotFoundException extends DownloadException2 {

    private static final long serialVersionUID = 1L;

    /** @param errorType the kind of file error ({@code ErrorKind} or {@code FileErrorType}) */
    public NotFoundException(Context context, String bookId, BookRecord.ContentKind kind, StorageConstants storage,
            Enum<?> errorType, Throwable cause, String path) {
        // The message is built by ErrorInfo.format from the error kind, book id, content kind,
        // storage and path. The context is not used.
        super(ErrorInfo.format(errorType, bookId, kind, storage, path), cause);
    }
}
