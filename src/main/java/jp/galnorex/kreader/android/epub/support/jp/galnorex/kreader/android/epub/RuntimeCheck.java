package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class RuntimeCheck {

    /** The Japanese font set is the one downloaded (the larger download). */
    public static boolean isActive() {
        // Decided by the device locale alone, read anew at each call.
        return LocaleUtils.isJapaneseLocale();
    }
}
