package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;

/**
 * Failure raised by the service layer. As an ApiException subclass, it is caught wherever callers
 * handle ApiException.
 */
public class ApiServiceException extends ApiException {
	/**
	 * Fixed serial version keeps serialized instances compatible while the field layout stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new {@code ApiServiceException} with the current stack
	 * trace.
	 */
	public ApiServiceException() {
	}

	/**
	 * Constructs a new {@code ApiServiceException} with the current stack
	 * trace and the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public ApiServiceException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructs a new {@code ApiServiceException} with the current stack
	 * trace, the specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public ApiServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Constructs a new {@code ApiServiceException} with the current stack
	 * trace and the specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public ApiServiceException(Throwable throwable) {
		super(throwable);
	}
}
