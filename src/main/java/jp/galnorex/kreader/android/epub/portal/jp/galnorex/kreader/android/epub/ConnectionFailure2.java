/*
 * Exception type that passes context, message text, content kind, storage folder kind and cause
 * unchanged to BaseApiException, adding no state or behavior of its own.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;

public class ConnectionFailure2 extends BaseApiException {
    
    public ConnectionFailure2(final Context context, final String text,
            final BookRecord.ContentKind contentKind, final StorageConstants folderKind,
            final Throwable throwable) {
        super(context, text, contentKind, folderKind, throwable);
    }
}
