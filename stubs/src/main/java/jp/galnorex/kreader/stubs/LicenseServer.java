/*
 * Stand-in for the licence server (not to be had here). It replaces the server's answer to the
 * app's licence check (LicenseChecker): it always refuses.
 */
package jp.galnorex.kreader.stubs;

public final class LicenseServer {

    private LicenseServer() {
    }

    public static boolean isLicensed(String packageName, int versionCode) {
        return false;
    }
}
