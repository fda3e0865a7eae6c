/*
 * Builds a version string for the running Android system from Build.VERSION.RELEASE. An empty
 * release gives a fixed fallback string. A release that matches a stored pattern is returned
 * unchanged. Any other release goes to trimVersion, which rebuilds it from its leading split
 * tokens. If that step throws, a second fixed string is returned instead.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.os.Build;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

/**
 *
 * Android バージョン関連に関するプロセス
 *
 */
public class AndroidVersion {
    public static String getOsVersion() {
        final String version = Build.VERSION.RELEASE;
        if (StringUtils.isEmpty(version)) {
            return StringDecryptor.regionMatches(")4+2-", 153);
        }
        // Only a release that matches this pattern skips the token rebuild and comes back exactly
        // as the system reports it.
        if (version.matches(SubstringDecryptor.substring(96, "\u001e\u001d&h\u0018k\u001a#c\u0015d\u0017(fj"))) {
            return version;
        }

        try {
            return trimVersion(version);
        } catch (final Exception e) {
            return StringDecryptor.regionMatches("sjuhw", 1891);
        }
    }

    /**
     * 先頭3つの区切りからなるバージョンの文字列を返す
     */
    private static String trimVersion(final String origin)
            throws Exception {
        try {
            final String[] tokens = origin.split(StringDecryptor.regionMatches("S>", 15));
            final StringBuilder result = new StringBuilder();
            // Runs exactly three times, whatever the token count. Tokens past the third are
            // dropped, and a missing position adds nothing.
            for (int i = 0; i < 3; i++) {
                result.append(i < tokens.length ? tokens[i] : "");
                if (i < 2) {
                    result.append("");
                }
            }
            return result.toString();
        } catch (final VersionParseException e) {
        }
        return null;
    }
}
