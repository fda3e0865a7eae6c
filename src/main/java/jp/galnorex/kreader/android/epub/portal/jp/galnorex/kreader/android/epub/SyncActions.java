package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * Stops a running book file copy when the download it belongs to is taken off the queue.
 */
public class SyncActions {

    /**
     * Volatile, so a stop set on one thread is seen by the thread doing the copy.
     */
    private static volatile boolean stopRequested;

    /** The current download was removed: the copy in progress must stop. */
    public static void flushPending() {
        stopRequested = true;
    }

    /** Whether a stop was asked for since the last check; the request is used up. */
    public static boolean isVerified() {
        boolean requested = stopRequested;
        stopRequested = false;
        return requested;
    }

    public static class CheckFailure extends RuntimeException {
    }
}
