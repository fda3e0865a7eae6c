package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * Screens a viewer returns to, passed along in the intents that open it.
 */
public class ScreenTargets {

    /**
     * The only target a viewer can be given.
     */
    public enum Detail {
        CALLER
    }
}
