/*
 * Exception built from a context, method name, content kind, storage constant and cause, all
 * passed unchanged to the BaseApiException constructor.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;

public class ConnectionFailure extends BaseApiException {

	public ConnectionFailure(Context context, String methodName, BookRecord.ContentKind brype,
			StorageConstants control, Throwable t) {
		super(context, methodName, brype, control, t);
	}
}
