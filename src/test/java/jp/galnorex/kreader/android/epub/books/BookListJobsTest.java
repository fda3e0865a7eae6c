package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SqliteBookRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 6, 7, 8 (purchased list, subscription list, book detail), on the database an earlier start left, and the remove confirmation. */
@RunWith(RobolectricTestRunner.class)
public class BookListJobsTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ShelfTests.existingDatabase(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // Job 6 reads the bookshelves, then stops at reading their books: the book store's SQL is "".
    @Test
    public void purchasedBookListStopsAtBookshelfQuery() {
        try {
            open(BookListActivity.class, new Intent());
            fail();
        } catch (IllegalArgumentException e) {
            ShelfTests.assertThrownIn(e, SqliteBookRepository.class, "getBooksInCategory");
        }
    }

    // Job 7 stops at reading the subscription books: the SQL is "".
    @Test
    public void subscriptionBookListStopsAtBookQuery() {
        try {
            open(SubscriptionBookListActivity.class, new Intent());
            fail();
        } catch (SQLiteException e) {
            ShelfTests.assertThrownIn(e, BookDatabase.class, "getAllBooks");
        }
    }

    // Job 8: the book is looked up with SQL "", which findBook takes for "no such book": the screen closes.
    @Test
    public void bookDetailClosesWhenBookCannotBeRead() {
        Intent intent = new Intent().putExtra(BookDetailViewActivity.EXTRA_BOOK_KEY, "b1");
        assertTrue(open(BookDetailViewActivity.class, intent).isFinishing());
    }

    private static String confirm(BookListActivity list) {
        new BookListActivityClosure65(list).onClick(null, DialogInterface.BUTTON_POSITIVE);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // Online the removal is confirmed once; offline the books only leave this device.
    @Test
    public void removeConfirmationDependsOnConnection() {
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).get();
        list.selectedCount = 2;
        assertEquals(list.getString(R.string.BOOK_LIST_REMOVE_CONFIRM), confirm(list));
        list.isOffline = true;
        assertEquals(list.getString(R.string.BOOK_LIST_REMOVE_OFFLINE), confirm(list));
    }

    // A sample among the chosen books is warned about first; while a download runs, removing is refused.
    @Test
    public void removeWarnsAboutSamplesThenRefusesWhileDownloading() {
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).get();
        list.selectedCount = 1;
        list.hasSelection = true;
        list.hasPendingAction = true;
        assertEquals(list.getString(R.string.BOOK_LIST_ACTIVITY_ALER_SAMPLET), confirm(list));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(list.getString(R.string.BOOK_LIST_REMOVE_DOWNLOADING),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
