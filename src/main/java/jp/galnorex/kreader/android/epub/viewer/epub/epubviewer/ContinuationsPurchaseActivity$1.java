package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.LoginChecker;
import jp.cdjapan.ebook.android.R;

// Result of the sign-in check: when the store no longer accepts it, the screen says so.
public class ContinuationsPurchaseActivity$1 implements LoginChecker.Callback {
    private final ContinuationsPurchaseActivity activity;

    public ContinuationsPurchaseActivity$1(ContinuationsPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChecked(boolean valid) {
        // A valid result shows nothing. An invalid one only shows the message, and the screen
        // stays open.
        if (!valid) {
            activity.showErrorMessage(activity.getString(R.string.SESSION_INVALID_MESSAGE));
        }
    }
}
