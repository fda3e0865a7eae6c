package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;

/**
 * Base of the reader's setting dialogs (line height, margins); the hooks do nothing unless a screen overrides them.
 */
public abstract class EpubViewerSettingsSubActivity extends Activity {

    public Point getDisplaySize(Configuration configuration) {
        return EpubViewerSubActivity.getDisplaySize(this, configuration);
    }

    /**
     * This is the display size. It is the multi-window size only when a configuration is given.
     */
    public Point getScreenSize(Configuration configuration) {
        return getDisplaySize(configuration);
    }

    /**
     * Null unless a screen overrides it, so callers must handle null.
     */
    public EpubDatabase2 getPresenter() {
        return null;
    }

    public EpubDatabase2 getDatabase() {
        return null;
    }

    public void onSettingsApplied() {
    }

    public void onSettingsReset() {
    }

    public void onPreferencesChanged() {
    }

    public void onPreferencesReset() {
    }
}
