package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub;

/**
 * Whether a bookmark/reading-position sync with the server is running (set by the sync task).
 */
public class SyncStatus {
    /**
     * volatile so a change made on the sync task's thread is seen at once by other threads,
     * without locking.
     */
    private static volatile boolean syncing;

    public static boolean isSyncing() {
        return syncing;
    }

    public static void setSyncing(boolean running) {
        syncing = running;
    }
}
