package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListAdapter2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ItemResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 6, 7, 8 (purchased list, subscription list, book detail) on stored books, and the remove confirmation. */
@RunWith(RobolectricTestRunner.class)
public class BookListJobsTest {
    /**
     * The tests here start each screen from the application's database, which
     * ShelfTests.existingDatabase prepares.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads one group's books in adapter order. Every child is cast to BookFileInfo, so a group
     * holding any other child type throws ClassCastException.
     */
    private static List<String> titles(ExpandableListAdapter adapter, int group) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            titles.add(((BookFileInfo) adapter.getChild(group, i)).getTitle());
        }
        return titles;
    }

    /**
     * Presses OK on the newest dialog, then runs the queued main-looper work so that its effect
     * happens before the next step.
     */
    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Job 6: the stored books are listed under their bookshelf, sorted by title, and a book picked in
    // selection mode is removed from the list and the store.
    @Test
    public void purchasedBooksAreListedSortedAndRemoved() {
        ShelfTests.existingDatabase(app);
        StoredBooks.purchase(app, 1L, "b1", "Zebra", "Ann");
        StoredBooks.purchase(app, 1L, "b2", "Apple", "Bob");
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();
        BookListAdapter2 adapter = list.getBookAdapter();
        assertEquals(app.getString(R.string.INITIALIZE_BOOKSHELF_NAME_1), adapter.getGroup(0).name);
        // Before sorting, the books come in the order they were stored: Zebra was stored first, so
        // it is listed first.
        assertEquals(Arrays.asList("Zebra", "Apple"), titles(adapter, 0));
        list.onSortButtonClicked(null);
        assertEquals(Arrays.asList("Apple", "Zebra"), titles(adapter, 0));

        list.onSelectButtonClicked(null);
        ((ExpandableListView) list.findViewById(R.id.BookList)).performItemClick(null, 2, 0);
        list.onMultiRemoveBookButton(null);
        // Removal is answered twice. The first OK leads to the confirmation checked in
        // removeConfirmationDependsOnConnection, and the second carries it out.
        clickOk();
        clickOk();
        assertEquals(Arrays.asList("Apple"), titles(adapter, 0));
        // The store is checked on its own connection, apart from the adapter, and that connection
        // is closed once checked.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        assertNull(new EpubDatabase2(app, db).findBook("b1"));
        db.close();
    }

    // Job 7: a subscription book stored as the store-item fetch stores it is listed; fetched again, it is
    // found under its book id (not its content id) and kept once.
    @Test
    public void subscriptionBookIsListed() {
        ShelfTests.existingDatabase(app);
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // The item is built from an empty JSON object and filled only with the three fields the
        // listing needs.
        ItemResult item = new ItemResult(new JSONObject());
        item.getInfo().setBookId("s1");
        item.getInfo().setContentId("c1");
        item.getInfo().setTitle("Monthly");
        new BookDatabase2(app, db).syncRecord(item);
        // The same item is synced a second time. It must be matched by its book id "s1", not its
        // content id "c1", so that "Monthly" appears once.
        new BookDatabase2(app, db).syncRecord(item);
        db.close();
        Activity screen = Robolectric.buildActivity(SubscriptionBookListActivity.class).setup().get();
        assertEquals(Arrays.asList("Monthly"), titles(((ExpandableListView) screen.findViewById(R.id.BookList)).getExpandableListAdapter(), 0));
    }

    // Job 8: the detail screen shows the stored book.
    @Test
    public void bookDetailShowsTheStoredBook() {
        ShelfTests.existingDatabase(app);
        StoredBooks.purchase(app, 1L, "b1", "Zebra", "Ann");
        Intent intent = new Intent().putExtra(BookDetailViewActivity.EXTRA_BOOK_KEY, "b1");
        Activity detail = Robolectric.buildActivity(BookDetailViewActivity.class, intent).setup().get();
        assertFalse(detail.isFinishing());
        assertEquals("Zebra", ((TextView) detail.findViewById(R.id.BookDetailTitle)).getText().toString());
        assertEquals("Ann", ((TextView) detail.findViewById(R.id.BookDetailAuthor)).getText().toString());
    }

    /**
     * Fires the positive button of the listener directly, so no earlier dialog is needed. Returns
     * the message of the dialog it shows next.
     */
    private static String confirm(BookListActivity list) {
        new BookListActivityClosure65(list).onClick(null, DialogInterface.BUTTON_POSITIVE);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // Online the removal is confirmed once; offline the books only leave this device.
    @Test
    public void removeConfirmationDependsOnConnection() {
        // The activity is only built, not created. The fields set below alone decide which message
        // the confirmation shows.
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).get();
        list.selectedCount = 2;
        assertEquals(list.getString(R.string.BOOK_LIST_REMOVE_CONFIRM), confirm(list));
        // Only the connection flag changes between the two calls, so the message difference comes
        // from it alone.
        list.isOffline = true;
        assertEquals(list.getString(R.string.BOOK_LIST_REMOVE_OFFLINE), confirm(list));
    }

    // A sample among the chosen books is warned about first; while a download runs, removing is refused.
    @Test
    public void removeWarnsAboutSamplesThenRefusesWhileDownloading() {
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).get();
        list.selectedCount = 1;
        list.hasSelection = true;
        // With a selection and a pending action, the first message is the sample warning, and the
        // downloading refusal comes only after OK.
        list.hasPendingAction = true;
        assertEquals(list.getString(R.string.BOOK_LIST_ACTIVITY_ALER_SAMPLET), confirm(list));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(list.getString(R.string.BOOK_LIST_REMOVE_DOWNLOADING),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
