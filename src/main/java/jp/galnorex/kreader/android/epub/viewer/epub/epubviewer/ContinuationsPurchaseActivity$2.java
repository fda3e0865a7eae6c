package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SessionChecker;
import jp.cdjapan.ebook.android.R;

// Result of the device session check: when the store no longer accepts it, the screen says so.
public class ContinuationsPurchaseActivity$2 implements SessionChecker.Callback {
    private final ContinuationsPurchaseActivity activity;

    public ContinuationsPurchaseActivity$2(ContinuationsPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChecked(boolean valid) {
        // Only an invalid session shows the message, and the screen stays open.
        if (!valid) {
            activity.showErrorMessage(activity.getString(R.string.SESSION_INVALID_MESSAGE));
        }
    }
}
