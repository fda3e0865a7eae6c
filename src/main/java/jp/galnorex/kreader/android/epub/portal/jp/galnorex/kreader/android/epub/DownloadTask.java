package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * The task a {@link PurchaseDownloader} starts for itself.
 */
public class DownloadTask extends PortalTask {

    /**
     * Passes the downloader to PortalTask unchanged.
     */
    public DownloadTask(PurchaseDownloader downloader) {
        super(downloader);
    }
}
