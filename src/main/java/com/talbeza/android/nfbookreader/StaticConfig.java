package com.talbeza.android.nfbookreader;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.cdjapan.ebook.android.R;

/**
 * Static Configuration
 */
public final class StaticConfig {

    /**
     * Tag used for log output.
     */
    public static String TAG = "Epub Viewer";

    public static boolean INDICATOR_TOUCH_CANCEL = false;

    // Time in milliseconds the scroll indicator stays visible.
    public static int INDICATOR_VISIBLE_TIME = 3000;

    // Fade-out and fade-in times of the scroll indicator in milliseconds.
    public static int INDICATOR_FADEOUT_TIME = 1000;
    public static int INDICATOR_FADEIN_TIME = 300;

    // Page move thresholds as a ratio of the page width.
    public static float NONE_PAGE_MOVE_THRESHOLD = 0.05f;
    public static float SLIDE_PAGE_MOVE_THRESHOLD = 0.05f;

    // Whether or not to enable debug log output.
    public static boolean ENABLE_DEBUG_LOG = true;
    // Whether or not to enable verbose log output.
    public static boolean ENABLE_VERBOSE_LOG = true;
    public static boolean ENABLE_INFO_LOG = true;
    public static boolean ENABLE_WARNING_LOG = true;
    public static boolean ENABLE_ERROR_LOG = true;
    // Enable log output for AutoTest.
    public static boolean ENABLE_AUTOTEST_LOG = false;

    // Drawable of the vertical scroll indicator.
    public static int VARTICAL_SCROLL_INDICATOR_ID = R.drawable.viewer_scroll_v_a;

    // Drawable of the horizontal scroll indicator.
    public static int HORIZONTAL_SCROLL_INDICATOR_ID = R.drawable.viewer_scroll_h_a;

    // Page reduction rates; the first entry is always 1.0.
    public static final float[] PAGE_REDUCTION_RATE = new float[]{1.0f, 0.866f, 0.707f, 0.5f};

    // Minimum scale factor.
    public static float MIN_SCALE_FACTOR;

    // Path and option for loading fonts.
    public static String PACKAGE_NAME = EnvironmentCheck.getEnvironmentTag();
    /**
     * These paths are built once during class initialization. Assigning PACKAGE_NAME later does
     * not update DATA_DIR, the font paths or the provider authority.
     */
    public static String DATA_DIR = "/data/data/" + PACKAGE_NAME + "/";
    public static String EPUB_SANSFONT_PATH = DATA_DIR + "files/libnfsans.so";// Specify font file for sans
    public static String EPUB_SERIFFONT_PATH = DATA_DIR + "files/libnfserif.so";// Specify font file for serif
    public static String EPUB_SANSFONT_OPTION = "e";// font option for sans
    public static String EPUB_SERIFFONT_OPTION = "e";// font option for serif

    // Authority of OcfContentProvider
    public static String OCF_CONTENT_PROVIDER_AUTHORITY = PACKAGE_NAME + ".ocfcontentprovider";
}
