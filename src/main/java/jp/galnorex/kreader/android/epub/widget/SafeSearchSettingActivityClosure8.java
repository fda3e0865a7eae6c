package jp.galnorex.kreader.android.epub.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.cdjapan.ebook.android.R;

/**
 * OK on the password request: the right password turns safe search off; a wrong one is
 * refused and the dialog stays open.
 */
public class SafeSearchSettingActivityClosure8 implements View.OnClickListener {

    private final SafeSearchSettingActivity activity;
    private final EditText passwordText;

    public SafeSearchSettingActivityClosure8(SafeSearchSettingActivity activity, Button positiveButton, Button negativeButton,
            EditText passwordText) {
        this.activity = activity;
        this.passwordText = passwordText;
    }

    @Override
    public void onClick(View view) {
        // Only an exact match with the stored password turns safe search off; a mismatch clears
        // the field and leaves the dialog open.
        if (!passwordText.getText().toString().equals(AppPreferences.getSafeSearchPassword(activity))) {
            passwordText.setText("");
            SafeSearchSettingActivity.displayMessage(activity, R.string.SAFE_SEARCH_PASSWORD_WRONG);
            return;
        }
        // Nothing below runs on a wrong password, so the setting, the check box and the reload
        // request change only together.
        SafeSearchSettingActivity.dismissCurrentDialog(activity);
        BookListActivity.requestReload();
        AppPreferences.setSafeSearchEnabled(false, activity);
        SafeSearchSettingActivity.getSafeSearchCheckBox(activity).setChecked(false);
    }
}
