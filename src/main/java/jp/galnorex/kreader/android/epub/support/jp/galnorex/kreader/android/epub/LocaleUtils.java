/*
 * Reports whether the default locale's language is Japanese. Locale.JAPANESE and Locale.JAPAN both
 * carry the language code "ja", so the region is ignored.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import java.util.Locale;

/**
 * 日本語ロケールに関する共通プロセス
 */

public class LocaleUtils {

    public static boolean isJapaneseLocale() {
        try {
            final String language = Locale.getDefault().getLanguage();
            return language.equals(Locale.JAPANESE.getLanguage())
                    || language.equals(Locale.JAPAN.getLanguage());
        } catch (final ContentException e) {
            return false;
        }
    }

}
