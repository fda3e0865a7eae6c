package jp.galnorex.kreader.android.epub.widget;

import android.view.View;
import android.widget.EditText;

import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.cdjapan.ebook.android.R;

/**
 * OK on the password input: the password and its confirmation must be given and match;
 * then safe search is turned on with that password.
 */
public class SafeSearchSettingActivityClosure5 implements View.OnClickListener {

    private final SafeSearchSettingActivity activity;
    private final EditText passwordText;
    private final EditText confirmText;

    public SafeSearchSettingActivityClosure5(SafeSearchSettingActivity activity, EditText passwordText, EditText confirmText) {
        this.activity = activity;
        this.passwordText = passwordText;
        this.confirmText = confirmText;
    }

    @Override
    public void onClick(View view) {
        String password = passwordText.getText().toString();
        // Empty or differing input keeps the dialog open with a message, and nothing is stored.
        if (password.length() == 0 || !password.equals(confirmText.getText().toString())) {
            SafeSearchSettingActivity.displayMessage(activity, R.string.SAFE_SEARCH_PASSWORD_MISMATCH);
            return;
        }
        SafeSearchSettingActivity.dismissCurrentDialog(activity);
        enableSafeSearch(activity, password);
    }

    /**
     * Also used by SafeSearchSettingActivityClosure3 with an empty password. The password is
     * stored before the flag, then the checkbox is checked to match.
     */
    static void enableSafeSearch(SafeSearchSettingActivity activity, String password) {
        AppPreferences.setSafeSearchPassword(password, activity);
        AppPreferences.setSafeSearchEnabled(true, activity);
        SafeSearchSettingActivity.getSafeSearchCheckBox(activity).setChecked(true);
        // The book list is asked to reload so it reflects the new setting.
        BookListActivity.requestReload();
    }
}
