package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.widget.CompoundButton;

// "Add to bookshelf" check box: keeps the choice in the viewer settings.
public class ContinuationsPurchaseActivity$16 implements CompoundButton.OnCheckedChangeListener {
    private final ContinuationsPurchaseActivity activity;

    public ContinuationsPurchaseActivity$16(ContinuationsPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is stored at each change, not when the screen is left.
        ContinuationsPurchaseActivity.getAppState(activity).setAddToBookshelf(isChecked);
    }
}
