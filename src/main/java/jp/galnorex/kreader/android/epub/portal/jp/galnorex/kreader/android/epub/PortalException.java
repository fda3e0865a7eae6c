/*
 * Unchecked exception whose four constructors pass message and cause straight to RuntimeException.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

public class PortalException extends RuntimeException {
	/**
	 * Fixed serialization version for this serializable exception.
	 */
	private static final long serialVersionUID = 1L;

	public PortalException() {
		super();
	}

	public PortalException(String detailMessage) {
		super(detailMessage);
	}

	public PortalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

	public PortalException(Throwable throwable) {
        super(throwable);
    }

}
