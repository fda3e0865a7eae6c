package jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub;

public final class BuildConfig {
    public static final String appPackage = "jp.cdjapan.ebook.android";
    public static final boolean debugMode = false;
    public static final String configName = "cdjRealConfig";
    public static final String buildType = "release";
    public static final int minSdkVersion = 24;
    public static final String version = "1.2.7";
    public static final String libraryPackage = "jp.galnorex.kreader.android.epub";
}
