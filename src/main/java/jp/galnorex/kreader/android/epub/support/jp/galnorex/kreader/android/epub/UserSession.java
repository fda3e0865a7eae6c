package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;

/** The signed-in user, as AppPreferences keeps it. */
public class UserSession {

    public static boolean isSignedIn(Context context) {
        return AppPreferences.isLoggedIn(context);
    }

    public static int getUserId(Context context) {
        return AppPreferences.getUserId(context);
    }
}
