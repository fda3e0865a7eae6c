package jp.galnorex.kreader.android.epub.widget;

import android.view.View;

/**
 * "Set a password": shows the password input dialog.
 */
public class SafeSearchSettingActivityClosure2 implements View.OnClickListener {

    private final SafeSearchSettingActivity activity;

    public SafeSearchSettingActivityClosure2(SafeSearchSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Nothing is stored here; safe search changes only when the input's OK succeeds.
        SafeSearchSettingActivity.showPasswordInput(activity);
    }
}
