package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import java.io.InputStream;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;

import org.apache.http.HttpResponse;

/**
 * Base of a downloader that checks a response and saves its stream, and can be cancelled.
 */
public abstract class CheckHelper {

    /**
     * One flag shared by all downloaders. volatile makes a change visible to download threads.
     */
    private static volatile boolean cancelled;

    /**
     * Clears the flag for every downloader at once.
     */
    public static void resetCancellation() {
        cancelled = false;
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    public abstract ApiResult.ResultCode processResponse(HttpResponse response, Object... args) throws DownloadException2;

    public abstract ApiResult.ResultCode saveStream(InputStream in, Object... args) throws DownloadException2;

    /**
     * Unchecked, so it can leave the stream-saving methods without being declared.
     */
    public static class CancelledException extends RuntimeException {
    }
}
