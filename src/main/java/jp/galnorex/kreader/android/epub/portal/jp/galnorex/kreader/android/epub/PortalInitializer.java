package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

/**
 * Prepares the connections to the store portal once per run.
 */
public class PortalInitializer {

    /**
     * Public and static. It stays false for the rest of the process once initialize has run.
     */
    public static boolean required = true;

    public static void initialize(Context context) {
        UrlBuilder.installDefaultSslSocketFactory();
        required = false;
    }
}
