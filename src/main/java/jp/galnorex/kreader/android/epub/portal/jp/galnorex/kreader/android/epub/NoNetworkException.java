package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;

/**
 * Caught wherever ApiException is, together with the other failed store calls.
 */
public class NoNetworkException extends ApiException {

    public NoNetworkException(String detailMessage) {
        super(detailMessage);
    }
}
