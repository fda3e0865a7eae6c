package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFile;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MemoryConfig;

/**
 * Keeps the outcome of the last finished book download: whether it failed and must be
 * retried later, and the value (a subtitle) it came with.
 */
public class DownloadTracker {

    /**
     * Static: one outcome for the whole process, replaced by each tracked download.
     */
    private static boolean pending;
    private static String lastValue;

    /**
     * Every track call overwrites both fields, so the last call wins.
     */
    private static void track(String value, boolean failed) {
        lastValue = value;
        pending = failed;
    }

    /**
     * Direct downloads and books already present never mark a retry as pending.
     */
    public static void trackDirect(String bookId, String bookKey, Context context, String value, MemoryConfig config) {
        track(value, false);
    }

    public static void trackExisting(BookFile existing, String bookKey, Context context, String value, MemoryConfig config) {
        track(value, false);
    }

    public static void trackPurchase(String bookId, String bookKey, Context context, String value, MemoryConfig config, boolean failed) {
        track(value, failed);
    }

    public static void trackSecondary(String bookId, String bookKey, Context context, String value, MemoryConfig config, boolean failed) {
        track(value, failed);
    }

    public static void trackDefault(String bookId, String bookKey, Context context, String value, MemoryConfig config, boolean failed) {
        track(value, failed);
    }

    /**
     * null before anything is tracked or after reset().
     */
    public static String getDefaultValue() {
        return lastValue;
    }

    /** The last download failed: a new failure waits for its retry. */
    public static boolean isPending() {
        return pending;
    }

    /**
     * Clears both the pending flag and the value.
     */
    public static void reset() {
        pending = false;
        lastValue = null;
    }
}
