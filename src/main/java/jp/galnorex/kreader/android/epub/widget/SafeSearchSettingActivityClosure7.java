package jp.galnorex.kreader.android.epub.widget;

import android.content.DialogInterface;

/**
 * Cancel on the password request: safe search stays on.
 */
public class SafeSearchSettingActivityClosure7 implements DialogInterface.OnClickListener {

    private final SafeSearchSettingActivity activity;

    public SafeSearchSettingActivityClosure7(SafeSearchSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog closes; no preference is changed here.
        SafeSearchSettingActivity.dismissCurrentDialog(activity);
    }
}
