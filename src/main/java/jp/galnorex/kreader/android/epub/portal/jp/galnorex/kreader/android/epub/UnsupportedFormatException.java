/*
 * Exception for a book content error. It builds its message with ErrorInfo.format from the error
 * type, book id, content kind and storage, then hands that message, the error type and the cause
 * to UnsupportedFormatException2.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ContentErrorType;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;

public class UnsupportedFormatException extends UnsupportedFormatException2 {

    public UnsupportedFormatException(Context context, String bookId, BookRecord.ContentKind kind, StorageConstants storage,
            ContentErrorType errorType, Throwable cause) {
        super(errorType, ErrorInfo.format(errorType, bookId, kind, storage), cause);
    }
}
