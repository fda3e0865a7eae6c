package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

/**
 * A DownloadException2, so it is caught along with the other download failures.
 */
public class NetworkException2 extends DownloadException2 {

    public NetworkException2(String detailMessage) {
        super(detailMessage);
    }
}
