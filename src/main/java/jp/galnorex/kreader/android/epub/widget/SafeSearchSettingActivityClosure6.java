package jp.galnorex.kreader.android.epub.widget;

import android.view.View;

/**
 * Cancel: closes the dialog and leaves safe search as it is.
 */
public class SafeSearchSettingActivityClosure6 implements View.OnClickListener {

    private final SafeSearchSettingActivity activity;

    public SafeSearchSettingActivityClosure6(SafeSearchSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Nothing is stored, so the checkbox keeps its previous state.
        SafeSearchSettingActivity.dismissCurrentDialog(activity);
    }
}
