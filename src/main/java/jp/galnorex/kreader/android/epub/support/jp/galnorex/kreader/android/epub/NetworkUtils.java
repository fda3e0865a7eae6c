package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Utility class that pertains to the network.
 */
public class NetworkUtils {

    /**
     * Checks if device is connected to any network.
     *
     * @param ctx Context
     * @return true if the connection is available, false otherwise.
     */
    public static boolean isNetworkConnected(final Context ctx) {
        final ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("`kkhbk}c}eyw", 3));
        if (conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected()) return true;
        return false;
    }

    public static boolean isConnected(final Context ctx) {
        return isNetworkConnected(ctx);
    }
}
