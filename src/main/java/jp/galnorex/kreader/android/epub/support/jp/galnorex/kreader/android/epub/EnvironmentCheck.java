/*
 * Answers yes/no questions about the running build and device by comparing pairs of strings
 * returned by StringDecryptor.regionMatches and SubstringDecryptor.substring. isSafeEnvironment
 * and isEnvironmentOk combine the single checks. The lock, maintenance and enabled answers all
 * follow isDisabled, which returns false, so isAppLocked and isMaintenance return false and
 * isEnabled returns true. Most checks turn an EnvironmentCheckException into false, but
 * isDebugEnvironment, isSigned and getEnvironmentTag let it reach their callers.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/**
 * Utility class that checks environment information.
 */
public class EnvironmentCheck {

    /**
     * Returns false when isDisabled is true or an EnvironmentCheckException arises; the string
     * comparisons inside run only when isEmulator is false.
     */
    public static boolean isSafeEnvironment() {
        try {
            if (isDisabled()) {
                return false;
            }
            if (!isEmulator()
                    && !jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5, "")
                    .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 3))) {
                final String value = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(42, "");
                if (!value.equals(value)) {
                    return false;
                }
            }
        }
        catch (EnvironmentCheckException e) {
            return false;
        }
        return true;
    }

    public static boolean isEnvironmentOk() {
        try {
            // Passes when either the debug check or the signature check holds. An
            // EnvironmentCheckException from either one, which neither catches itself, becomes
            // false here.
            if (!EnvironmentCheck.isDebugEnvironment() && !EnvironmentCheck.isSigned()) {
                return false;
            }
        }
        catch (EnvironmentCheckException e) {
            return false;
        }
        return true;
    }

    public static boolean isTestBuild() {
        try {
            return jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(9, "")
                    .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 2457));
        }
        catch (EnvironmentCheckException e) {
            return false;
        }
    }

    /**
     * Makes two independent comparisons, and the first that matches makes the result true. There
     * is no catch, so a failure reaches the caller.
     */
    public static boolean isDebugEnvironment() {
        if (jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-47, "")
                .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 56))) {
            return true;
        }
        return jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 205)
                .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(243, ""));
    }

    public static boolean isEmulator() {
        try {
            return jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1127, "")
                    .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 188));
        }
        catch (EnvironmentCheckException e) {
            return false;
        }
    }

    /**
     * Returns true whenever the first pair of strings is equal. CacheFiles skips all its file
     * handling when this is true.
     */
    public static boolean isSigned() {
        if (!jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 101)
                .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(52, ""))) {
            final String value = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 629);
            if (!value.equals(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares two strings for equality; an EnvironmentCheckException counts as not rooted.
     */
    public static boolean isRooted() {
        try {
            return jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 38)
                    .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 77));
        }
        catch (EnvironmentCheckException e) {
            return false;
        }
    }

    public static boolean isDisabled() {
        return false;
    }

    /**
     * Returns the lookup's string as it comes, with nothing cached, so each call runs the lookup
     * again.
     */
    public static String getEnvironmentTag() {
        return jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("% \u007f17>4&66w?9325q!/&1+,\"", 2255);
    }

    // the store side (login, purchases, store links) is open in this build
    public static boolean isAppLocked() {
        return isDisabled();
    }

    public static boolean isMaintenance() {
        return isDisabled();
    }

    public static boolean isEnabled() {
        return !isDisabled();
    }
}
