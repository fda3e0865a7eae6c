package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;

public class PreferenceValidator {

    /** A stored setting counts when it holds a value. */
    public static boolean isValid(String value, Context context) {
        // context plays no part in the check.
        return !StringUtils.isBlank(value);
    }
}
