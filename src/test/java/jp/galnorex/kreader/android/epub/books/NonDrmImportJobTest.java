package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.ApplicationPreferenceJobTest;
import jp.galnorex.kreader.android.epub.bookshelf.ApplicationPreferenceJobTest.SdCard;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BackgroundDownloadJobTest;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.BookView;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PageViewActivity;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;

/**
 * Job 24: a plain EPUB handed over by another app (VIEW of a file: or content: URI) is imported into the
 * library folder and opened in the reader; a broken one ends in the reader's open error; its storage choice
 * moves the library to the SD card's folder, where the books open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApplicationPreferenceJobTest.SdCard.class)
public class NonDrmImportJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    // Another app shares a file (as "shared.epub") as FileProvider does: it answers only the openable columns asked for (no _data).
    public static class SharingProvider extends ContentProvider {
        static File shared;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> columns = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            for (String column : projection) {
                if (OpenableColumns.DISPLAY_NAME.equals(column) || OpenableColumns.SIZE.equals(column)) {
                    columns.add(column);
                    values.add(column.equals(OpenableColumns.SIZE) ? (Object) shared.length() : "shared.epub");
                }
            }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
            cursor.addRow(values);
            return cursor;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(shared, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) {
            return "application/epub+zip";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // The VIEW intent another app sends: the manifest gives it to the import screen, which starts the reader.
    private Intent view(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/epub+zip");
        assertEquals(NonDrmBookListActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(NonDrmBookListActivity.class, intent).setup();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void epubIsImportedAndOpened() throws Exception {
        ShelfTests.existingDatabase(app);
        // a file private to this app is not copied into the library, where other apps could read it
        view(Uri.fromFile(TestBooks.novel(app.getCacheDir())));
        assertFalse(new File(app.getExternalFilesDir(null), "epub/novel.epub").exists());
        BookView book = TestBooks.open(view(Uri.fromFile(TestBooks.novel(tmp.getRoot())))).get().getBookView();
        assertTrue(new File(app.getExternalFilesDir(null), "epub/novel.epub").exists());
        assertEquals(3, book.getPageNoManager().getPageCount());
        assertEquals("OEBPS/text/c1.xhtml", book.getLocation());

        // a broken file is imported too, and the reader tells it cannot be opened
        File broken = tmp.newFile("broken.epub");
        Files.write(broken.toPath(), "not a zip".getBytes("UTF-8"));
        Robolectric.buildActivity(PageViewActivity.class, view(Uri.fromFile(broken))).setup();
        assertEquals(app.getString(R.string.VIEWER_OPEN_ERROR), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // a content: URI without a file path is copied into the library under its display name
        SharingProvider.shared = new File(tmp.getRoot(), "novel.epub");
        Robolectric.setupContentProvider(SharingProvider.class, "com.example.files");
        book = TestBooks.open(view(Uri.parse("content://com.example.files/books/7"))).get().getBookView();
        assertTrue(new File(app.getExternalFilesDir(null), "epub/shared.epub").exists());
        assertEquals(3, book.getPageNoManager().getPageCount());

        NonDrmBookListActivity screen = Robolectric.buildActivity(NonDrmBookListActivity.class).setup().get();
        Shadows.shadowOf(screen).clickMenuItem(R.id.save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CustomStorage4Activity.class.getName(), next.getComponent().getClassName());
        CustomStorage4Activity storage = Robolectric.buildActivity(CustomStorage4Activity.class, next).setup().get();
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(),
                ((TextView) storage.findViewById(R.id.StoragePathText)).getText().toString());

        // moved to the SD card's folder, the imported books are kept and opened there, and the screen shows it
        SdCard.dir = new File(app.getCacheDir(), "sd/Android/data/" + app.getPackageName() + "/files");
        ApplicationPreferenceJobTest.move(storage, 1);
        BackgroundDownloadJobTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(new File(SdCard.dir, "epub/shared.epub").exists());
        assertFalse(new File(app.getExternalFilesDir(null), "epub/novel.epub").exists());
        storage = Robolectric.buildActivity(CustomStorage4Activity.class).setup().get();
        assertEquals(SdCard.dir.getPath(), ((TextView) storage.findViewById(R.id.StoragePathText)).getText().toString());
        Robolectric.buildActivity(NonDrmBookListActivity.class,
                new Intent().putExtra("openBook", true).putExtra("bookId", "novel.epub")).setup();
        Intent reader = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(new File(SdCard.dir, "epub/novel.epub").getPath(), reader.getData().getPath());
        assertEquals(3, TestBooks.open(reader).get().getBookView().getPageNoManager().getPageCount());
        SdCard.dir = null;
    }
}
