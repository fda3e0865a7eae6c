package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.books.BookDetailViewActivity;
import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BackgroundDownloadJobTest;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;

/** Job 25: the storage move is asked for and confirmed; the stored DRM books move to the chosen storage and open there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ApplicationPreferenceJobTest.SdCard.class, TestBooks.PipeRead.class})
public class ApplicationPreferenceJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    // A device with an SD card: its app folder, shaped as a device's (<sd>/Android/data/<package>/files), is
    // listed after the primary one.
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class SdCard extends ShadowContextImpl {
        /**
         * Null means no SD card, and the default directory list is used. The tests set it, then
         * clear it at the end.
         */
        public static File dir;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Primary first, SD folder second: position 0 in the storage list is the device, and
            // position 1 is the SD card.
            return dir == null ? super.getExternalFilesDirs(type) : new File[] {getExternalFilesDir(type), dir};
        }
    }

    // Taps the storage button, picks the storage at the position and confirms the warning.
    public static void move(ApplicationPreferenceActivity activity, int storage) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // The storage button is taken as the first child of the content view's root layout.
        ShadowLooper.idleMainLooper();
        // The position follows the getExternalFilesDirs order.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(storage);
        ShadowLooper.idleMainLooper();
        // OK on the move warning starts the move.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storageMoveTakesTheNewStorage() {
        ApplicationPreferenceActivity activity = Robolectric.buildActivity(ApplicationPreferenceActivity.class).setup().get();
        TextView path = (TextView) activity.findViewById(R.id.StoragePathText);
        String before = activity.getExternalFilesDir(null).getAbsolutePath();
        assertEquals(before, path.getText().toString());
        ShelfTests.existingDatabase(activity);
        // A stored book is present, so the move has a library to carry.
        StoredBooks.purchase(activity, 1L, "b1", "Zebra", "Ann");

        // With no SD card set, position 0 is the storage already in use. The move still reports
        // success and the path stays the same.
        move(activity, 0);
        assertEquals(activity.getString(R.string.CUSTOM_STORAGE_SUCCESS),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, AppPreferences.getStoragePath(activity)); // where the purchased books are looked for
    }

    // A DRM book bought from the store (the purchased list's refresh stores its DRM type) and downloaded
    // through its detail screen moves to the SD card's folder, into its own folder there, and opens from it
    // (the screen opened again shows that folder);
    // moved back to the device, it opens from there.
    @Test
    public void drmBookMovedToTheSdFolderOpensThere() throws Exception {
        BackgroundDownloadJobTest.paidDrmBook(BackgroundDownloadJobTest.signedInServer(), tmp.getRoot());
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();
        list.onRefreshButtonClicked(null);
        // The refresh is asynchronous. Three groups means the purchased books, with their DRM
        // type, are stored.
        BackgroundDownloadJobTest.waitFor(() -> list.getBookAdapter().getGroupCount() == 3);
        BookDetailViewActivity detail = BackgroundDownloadJobTest.downloaded("b1");
        File device = app.getExternalFilesDir(null);
        // A downloaded DRM book lives in its own book_<id> folder under the storage root.
        assertEquals(new File(device, "book_b1/book_b1.epub").getPath(), BackgroundDownloadJobTest.read(detail).getData().getPath());

        SdCard.dir = new File(tmp.getRoot(), "sd/Android/data/" + app.getPackageName() + "/files");
        // Created beforehand, so the SD folder exists when it is chosen.
        SdCard.dir.mkdirs();
        ApplicationPreferenceActivity activity = Robolectric.buildActivity(ApplicationPreferenceActivity.class).setup().get();
        move(activity, 1);
        // The move runs in the background, and its toast marks completion.
        BackgroundDownloadJobTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.CHANGE_CUSTOM_STORAGE), ShadowToast.getTextOfLatestToast());
        assertEquals(SdCard.dir.getPath(), ((TextView) activity.findViewById(R.id.StoragePathText)).getText().toString());
        // A new screen reads the stored path back.
        ApplicationPreferenceActivity again = Robolectric.buildActivity(ApplicationPreferenceActivity.class).setup().get();
        assertEquals(SdCard.dir.getPath(), ((TextView) again.findViewById(R.id.StoragePathText)).getText().toString());
        // The same detail screen resolves the book at its new place.
        Intent reader = BackgroundDownloadJobTest.read(detail);
        assertEquals(new File(SdCard.dir, "book_b1/book_b1.epub").getPath(), reader.getData().getPath());
        assertEquals(3, TestBooks.open(reader).get().getBookView().getPageNoManager().getPageCount());

        // Cleared so that the wait below sees only the toast from moving back.
        ShadowToast.reset();
        move(activity, 0);
        BackgroundDownloadJobTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        reader = BackgroundDownloadJobTest.read(detail);
        assertEquals(new File(device, "book_b1/book_b1.epub").getPath(), reader.getData().getPath());
        assertEquals(3, TestBooks.open(reader).get().getBookView().getPageNoManager().getPageCount());
        // Cleared so that later tests see only the primary storage.
        SdCard.dir = null;
    }
}
