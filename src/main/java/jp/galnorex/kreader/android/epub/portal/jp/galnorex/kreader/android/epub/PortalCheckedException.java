/*
 * Checked exception whose four constructors mirror ApiException's, passing message and cause
 * straight through, so it can be thrown wherever ApiException is declared.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;

public class PortalCheckedException extends ApiException {
    
    private static final long serialVersionUID = 1L;
    
    public PortalCheckedException() {
    }
    
    public PortalCheckedException(final String detailMessage) {
        super(detailMessage);
    }
    
    public PortalCheckedException(final String detailMessage,
            final Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public PortalCheckedException(final Throwable throwable) {
        super(throwable);
    }
}
