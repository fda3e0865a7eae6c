package jp.galnorex.kreader.android.epub.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;

/** Job 26: safe search is turned on with a password, and only that password turns it off. */
@RunWith(RobolectricTestRunner.class)
public class SafeSearchSettingJobTest {
    private SafeSearchSettingActivity activity;
    private CheckBox box;

    @Before
    public void open() {
        PlaybackQueue.clearQueue(); // no download runs (other tests may leave one queued)
        // Also clears the current download, not only the queue.
        PlaybackQueue.setCurrent(null);
        activity = Robolectric.buildActivity(SafeSearchSettingActivity.class).setup().get();
        box = (CheckBox) activity.findViewById(R.id.safeSearchCheckBox);
    }

    /**
     * Clicks the row holding the check box, then runs posted work so the dialog it opens is
     * showing.
     */
    private void toggle() {
        ((View) box.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The custom view of the newest dialog; the tests reach its children by index.
     */
    private static ViewGroup dialogView() {
        return (ViewGroup) org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void passwordGuardsTurningSafeSearchOff() {
        toggle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) notice.findViewById(R.id.dialogHideCheckbox)).setChecked(true);
        click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(AppPreferences.shouldShowSafeSearchMessage(activity));

        // In the options dialog, child 0 sets a password and child 1 goes on without one.
        click(dialogView().getChildAt(0)); // set a password
        ViewGroup form = dialogView();
        ((EditText) form.getChildAt(0)).setText("secret");
        ((EditText) form.getChildAt(1)).setText("secret");
        // Children 0 and 1 are the password and its confirmation; the first child of child 2
        // submits them.
        click(((ViewGroup) form.getChildAt(2)).getChildAt(0));
        assertTrue(box.isChecked());
        assertTrue(AppPreferences.isSafeSearchEnabled(activity));
        assertEquals("secret", AppPreferences.getSafeSearchPassword(activity));

        toggle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The ask dialog's view is the password field itself. The dialog stays open after a wrong
        // guess, so the same field is used again.
        EditText password = (EditText) org.robolectric.Shadows.shadowOf(ask).getView();
        password.setText("guess");
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.SAFE_SEARCH_PASSWORD_WRONG),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(AppPreferences.isSafeSearchEnabled(activity));

        password.setText("secret");
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(box.isChecked());
        assertFalse(AppPreferences.isSafeSearchEnabled(activity));
        assertFalse(ask.isShowing());
    }

    @Test
    public void mismatchedConfirmationKeepsItOff() {
        // Skips the notice, so the first dialog is the options dialog.
        AppPreferences.setShowSafeSearchMessage(false, activity);
        toggle();
        click(dialogView().getChildAt(0));
        ViewGroup form = dialogView();
        ((EditText) form.getChildAt(0)).setText("one");
        ((EditText) form.getChildAt(1)).setText("two");
        click(((ViewGroup) form.getChildAt(2)).getChildAt(0));
        assertFalse(AppPreferences.isSafeSearchEnabled(activity));
        // Nothing is stored when the two entries differ.
        assertEquals("", AppPreferences.getSafeSearchPassword(activity));
    }

    @Test
    public void withoutPasswordItTurnsOffAtOnce() {
        AppPreferences.setShowSafeSearchMessage(false, activity);
        toggle();
        click(dialogView().getChildAt(1)); // no password
        assertTrue(AppPreferences.isSafeSearchEnabled(activity));
        Dialog options = ShadowDialog.getLatestDialog();
        assertFalse(options.isShowing());
        // With no password set, the toggle turns safe search off without a dialog.
        toggle();
        assertFalse(AppPreferences.isSafeSearchEnabled(activity));
        assertFalse(box.isChecked());
    }
}
