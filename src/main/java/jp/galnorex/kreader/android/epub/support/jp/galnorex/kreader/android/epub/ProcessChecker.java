/*
 * Decides whether this app is in the foreground by scanning ActivityManager's list of running
 * processes for an entry named after the package.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * Utility class for process inspection.
 */
public class ProcessChecker {

    /**
     * Checks if the current app is running in foreground.
     *
     * @return true if the app is running in foreground, false otherwise.
     */
    public static boolean isAppInForeground(final Context ctx) {
        final ActivityManager am = (ActivityManager) ctx.getSystemService(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(96, "!\"6*2,2>"));
        final List<RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        // The system may return null here, and that counts as background.
        if (runningAppProcesses == null) {
            return false;
        }
        for (final RunningAppProcessInfo processInfo : runningAppProcesses) {
            // Only a process whose name equals the package name counts, so processes with other
            // names are ignored.
            if (processInfo.processName.equals(ctx.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND passes; visible or service importance counts as
                // background.
                if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (AppLog.DEBUG) {
                        AppLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, ""));
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
