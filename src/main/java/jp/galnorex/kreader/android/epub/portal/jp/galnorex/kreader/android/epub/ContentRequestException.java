/*
 * BaseApiException subclass whose full constructor passes context, message, content kind, storage
 * constants and cause unchanged to the parent; another form takes no arguments.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;

@SuppressWarnings("serial")
public class ContentRequestException extends BaseApiException {

	public ContentRequestException() {
	}

	public ContentRequestException(Context context, String detailMessage, BookRecord.ContentKind contentKind, StorageConstants storageConstants, Throwable cause) {
		super(context, detailMessage, contentKind, storageConstants, cause);
	}

}
