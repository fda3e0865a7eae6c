package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.view.View;

// Header back button: closes the screen.
public class ContinuationsPurchaseActivity$6 implements View.OnClickListener {
    private final ContinuationsPurchaseActivity activity;

    public ContinuationsPurchaseActivity$6(ContinuationsPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
