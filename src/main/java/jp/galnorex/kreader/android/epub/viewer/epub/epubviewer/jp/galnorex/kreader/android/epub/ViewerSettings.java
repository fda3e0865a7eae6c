package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * The reader's settings (font size, margins, headline, line height, orientation lock...),
 * kept in their own preferences; each setter stores its value at once.
 */
public class ViewerSettings {
    /**
     * Name of the preferences file; changing it makes every getter fall back to its default.
     */
    public static final String PREFS_NAME = "viewer_settings";
    public static final int DEFAULT_FONT_SIZE = 125;
    public static final int DEFAULT_LINE_HEIGHT = 15;

    private final Context context;
    private final SharedPreferences prefs;

    public ViewerSettings(Context context) {
        // Application context, so keeping it here does not hold an activity alive.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so a getter
     * right after a setter sees the new value.
     */
    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getFontSize() {
        return prefs.getInt("fontSize", DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int fontSize) {
        put("fontSize", fontSize);
    }

    public boolean isFontSizeTuningEnabled() {
        return prefs.getBoolean("fontSizeTuning", true);
    }

    public boolean isMediaPlayerEnabled() {
        return prefs.getBoolean("mediaPlayer", true);
    }

    public boolean isScreenOrientationLocked() {
        return prefs.getBoolean("orientationLocked", false);
    }

    // locking keeps the orientation the screen has now
    public void setScreenOrientationLocked(boolean locked) {
        // The orientation is recorded on unlock too, so getOrientation always returns the
        // orientation at the last call.
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        prefs.edit().putBoolean("orientationLocked", locked)
                .putInt("orientation", landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .apply();
    }

    /**
     * Not stored: auto-rotate is exactly "not locked".
     */
    public boolean isAutoRotate() {
        return !isScreenOrientationLocked();
    }

    public int getOrientation() {
        return prefs.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Defaults are 24 top and bottom and 10 left and right; the setters store any int without a
     * range check.
     */
    public int getTopMargin() {
        return prefs.getInt("topMargin", 24);
    }

    public void setTopMargin(int margin) {
        put("topMargin", margin);
    }

    public int getLeftRightMargin() {
        return prefs.getInt("leftRightMargin", 10);
    }

    public void setLeftRightMargin(int margin) {
        put("leftRightMargin", margin);
    }

    public int getBottomMargin() {
        return prefs.getInt("bottomMargin", 24);
    }

    public void setBottomMargin(int margin) {
        put("bottomMargin", margin);
    }

    public boolean isHeadlineEnabled() {
        return prefs.getBoolean("headline", true);
    }

    public void setHeadlineEnabled(boolean enabled) {
        put("headline", enabled);
    }

    // line height in tenths of the font size
    public int getLineHeight() {
        return prefs.getInt("lineHeight", DEFAULT_LINE_HEIGHT);
    }

    public void setLineHeight(int lineHeight) {
        put("lineHeight", lineHeight);
    }

    public boolean isLineHeightEnabled() {
        return prefs.getBoolean("lineHeightEnabled", false);
    }

    public void setLineHeightEnabled(boolean enabled) {
        put("lineHeightEnabled", enabled);
    }

    public boolean isAddToBookshelf() {
        return prefs.getBoolean("addToBookshelf", false);
    }

    public void setAddToBookshelf(boolean add) {
        put("addToBookshelf", add);
    }
}
