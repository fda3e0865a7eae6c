package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.BuildConfig;

/** Which store's app this build is: the publisher's own (primary) or the partner store's (secondary). */
public class AppFlavor {

    /**
     * The build is primary exactly when the app package equals the library package. Any other app
     * package is secondary.
     */
    public static boolean isPrimaryFlavor() {
        return BuildConfig.appPackage.equals(BuildConfig.libraryPackage);
    }

    public static boolean isSecondaryFlavor() {
        return !isPrimaryFlavor();
    }
}
