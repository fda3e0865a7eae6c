package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.app.Activity;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerSettings;
import jp.cdjapan.ebook.android.R;

/** Settings of the non-DRM book list: its sort order and the screen rotation. */
public class SettingsManager {

    public enum SortKeys {
        first(R.string.BOOK_LIST_SORT_ORDER_TITLE), second(R.string.BOOK_LIST_SORT_ORDER_DATE);

        private final int labelResId;

        SortKeys(int labelResId) {
            this.labelResId = labelResId;
        }

        public int getLabelResId() {
            return labelResId;
        }

        /**
         * Gives the constant's name ("first" or "second") for a label resource, or null when no
         * label matches.
         */
        public static String keyFor(int labelResId) {
            for (SortKeys key : values()) {
                if (key.labelResId == labelResId) {
                    return key.toString();
                }
            }
            return null;
        }
    }

    private static final SettingsManager INSTANCE = new SettingsManager();
    /**
     * Starts sorted by title.
     */
    private SortKeys sortType = SortKeys.first;

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public SortKeys getSortType() {
        return sortType;
    }

    /** Locks the orientation as the viewer settings say (the app's own when none are given). */
    public void applyScreenRotation(Activity activity, ViewerSettings settings) {
        // A null settings falls back to the app's own viewer settings.
        if (settings == null) {
            settings = ((EpubApplication) activity.getApplication()).getViewerSettings();
        }
        // -1 is the unspecified orientation, which lets the system rotate; otherwise the stored
        // orientation is locked.
        activity.setRequestedOrientation(settings.isAutoRotate() ? -1 : settings.getOrientation());
    }
}
