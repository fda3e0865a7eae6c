package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.BookView;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;

/** Job 24: a plain EPUB is imported into the library folder; the screen opens it by its file name in the reader; its storage choice opens. */
@RunWith(RobolectricTestRunner.class)
public class NonDrmImportJobTest {

    @Test
    public void epubIsImportedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShelfTests.existingDatabase(app);
        File epub = TestBooks.novel(app.getCacheDir());
        assertTrue(NonDrmBookListActivity.importBookFromUri(app, Uri.fromFile(epub)));
        assertTrue(new File(app.getExternalFilesDir(null), "epub/novel.epub").exists());

        // the screen asked to open the imported file stores it in EpubBookDatabase and opens it in the reader
        Intent open = new Intent(app, NonDrmBookListActivity.class).putExtra(NonDrmBookListActivity.EXTRA_OPEN_BOOK, true)
                .putExtra(NonDrmBookListActivity.EXTRA_BOOK_ID, "novel.epub");
        Robolectric.buildActivity(NonDrmBookListActivity.class, open).setup();
        BookView book = TestBooks.open(Shadows.shadowOf(app).getNextStartedActivity()).get().getBookView();
        assertEquals(3, book.getPageNoManager().getPageCount());
        assertEquals("OEBPS/text/c1.xhtml", book.getLocation());
        NonDrmBookListActivity screen = Robolectric.buildActivity(NonDrmBookListActivity.class).setup().get();

        Shadows.shadowOf(screen).clickMenuItem(R.id.save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CustomStorage4Activity.class.getName(), next.getComponent().getClassName());
        CustomStorage4Activity storage = Robolectric.buildActivity(CustomStorage4Activity.class, next).setup().get();
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(),
                ((TextView) storage.findViewById(R.id.StoragePathText)).getText().toString());
    }
}
