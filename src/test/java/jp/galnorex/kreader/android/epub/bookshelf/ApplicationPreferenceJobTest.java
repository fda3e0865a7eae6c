package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.books.StoredBooks;

/** Job 25: the storage move is asked for and confirmed; the stored books are read, none is on this device yet,
 * so the chosen storage is taken at once. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationPreferenceJobTest {

    @Test
    public void storageMoveTakesTheNewStorage() {
        ApplicationPreferenceActivity activity = Robolectric.buildActivity(ApplicationPreferenceActivity.class).setup().get();
        TextView path = (TextView) activity.findViewById(R.id.StoragePathText);
        String before = activity.getExternalFilesDir(null).getAbsolutePath();
        assertEquals(before, path.getText().toString());
        ShelfTests.existingDatabase(activity);
        StoredBooks.purchase(activity, 1L, "b1", "Zebra", "Ann");

        activity.onStorageButtonClicked(null);
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.CUSTOM_STORAGE_SUCCESS),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, AppPreferences.getStoragePath(activity)); // where the purchased books are looked for
    }
}
