package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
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
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SqliteBookRepository;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.OClosure25;

/** Job 25: the storage move is asked for and confirmed, then stops reading the books to move. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationPreferenceJobTest {

    @Test
    public void storageMoveStopsListingTheBooks() {
        ApplicationPreferenceActivity activity = Robolectric.buildActivity(ApplicationPreferenceActivity.class).setup().get();
        TextView path = (TextView) activity.findViewById(R.id.StoragePathText);
        String before = activity.getExternalFilesDir(null).getAbsolutePath();
        assertEquals(before, path.getText().toString());
        ShelfTests.existingDatabase(activity);

        activity.onStorageButtonClicked(null);
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        try {
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            fail("the books to move were listed");
        } catch (RuntimeException e) {
            ShelfTests.assertThrownIn(e, OClosure25.class, "onClick");
            ShelfTests.assertThrownIn(e, SqliteBookRepository.class, "getBooks");
        }
        assertEquals(before, path.getText().toString());
    }
}
