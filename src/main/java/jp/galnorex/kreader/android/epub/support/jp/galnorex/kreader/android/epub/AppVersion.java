/*
 * Reads the app's version name from the package info of the context's own package name.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppVersion {
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return packageInfo.versionName;
        } catch (NameNotFoundException e) {
		}
        // Reached only when the package lookup fails, so callers get an empty string instead of
        // null.
        return "";
	}
}
