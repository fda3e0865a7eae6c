package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.SharedPreferences;

/** Screen settings, one set for portrait and one for landscape. */
public class Config {
    public static final String SETTING_KEY_SUBMENU_VISIBLE = "submenuVisible";
    public static final String SETTING_KEY_DATABASE_ENABLED = "databaseEnabled";

    private final SharedPreferences prefs;

    private Config(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Only landscape picks the file, and comic and viewer are not read. Every caller with the same
     * orientation therefore shares one set of settings.
     */
    public static Config getDefalutConfig(Context context, boolean comic, boolean landscape, boolean viewer) {
        return new Config(context.getSharedPreferences(landscape ? "config_landscape" : "config_portrait", Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean isDatabaseEnabled() {
        // Defaults to true while the key has never been written.
        return getBoolean(SETTING_KEY_DATABASE_ENABLED, true);
    }
}
