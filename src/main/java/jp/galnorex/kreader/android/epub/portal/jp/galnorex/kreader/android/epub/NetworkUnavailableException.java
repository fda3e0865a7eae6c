package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;

/**
 * An ApiException, so the request tasks' catch blocks treat it as a failed call.
 */
public class NetworkUnavailableException extends ApiException {

    public NetworkUnavailableException(String detailMessage) {
        super(detailMessage);
    }
}
