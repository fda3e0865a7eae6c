package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

/**
 * A version "major.minor.patch"; compared with compareVersions as StartupVersion does.
 */
public class Version extends StartupVersion {

    public Version(String source) {
        // Parsing and comparison are left entirely to StartupVersion.
        super(source);
    }
}
