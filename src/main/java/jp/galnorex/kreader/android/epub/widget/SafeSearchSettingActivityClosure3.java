package jp.galnorex.kreader.android.epub.widget;

import android.view.View;

/**
 * "Don't set a password": turns safe search on without a password.
 */
public class SafeSearchSettingActivityClosure3 implements View.OnClickListener {

    private final SafeSearchSettingActivity activity;

    public SafeSearchSettingActivityClosure3(SafeSearchSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SafeSearchSettingActivity.dismissCurrentDialog(activity);
        // The dialog is closed first; the empty string is then stored as the password.
        SafeSearchSettingActivityClosure5.enableSafeSearch(activity, "");
    }
}
