package jp.galnorex.kreader.android.epub.widget;

import android.content.DialogInterface;
import android.widget.CheckBox;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;

/**
 * OK on the safe-search notice: remembers "don't show again", then offers the password options.
 */
public class SafeSearchSettingActivityClosure implements DialogInterface.OnClickListener {

    private final SafeSearchSettingActivity activity;
    private final CheckBox hideCheckbox;

    public SafeSearchSettingActivityClosure(SafeSearchSettingActivity activity, CheckBox hideCheckbox) {
        this.activity = activity;
        this.hideCheckbox = hideCheckbox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checkbox means "don't show again", so the stored flag is its inverse. The password
        // options follow either way.
        AppPreferences.setShowSafeSearchMessage(!hideCheckbox.isChecked(), activity);
        SafeSearchSettingActivity.showPasswordOptions(activity);
    }
}
