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
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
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
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;
import jp.galnorex.kreader.stubs.StoreServer;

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
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> titles(ExpandableListAdapter adapter, int group) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            titles.add(((BookFileInfo) adapter.getChild(group, i)).getTitle());
        }
        return titles;
    }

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
        assertEquals(Arrays.asList("Zebra", "Apple"), titles(adapter, 0));
        list.onSortButtonClicked(null);
        assertEquals(Arrays.asList("Apple", "Zebra"), titles(adapter, 0));

        list.onSelectButtonClicked(null);
        ((ExpandableListView) list.findViewById(R.id.BookList)).performItemClick(null, 2, 0);
        list.onMultiRemoveBookButton(null);
        clickOk();
        clickOk();
        assertEquals(Arrays.asList("Apple"), titles(adapter, 0));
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
        ItemResult item = new ItemResult(new JSONObject());
        item.getInfo().setBookId("s1");
        item.getInfo().setContentId("c1");
        item.getInfo().setTitle("Monthly");
        new BookDatabase2(app, db).syncRecord(item);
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

    // Job 6, refresh: a continuation page of the purchase list that fails (a 401 the store no longer
    // renews) ends the refresh instead of being asked for again and again.
    @Test(timeout = 60000)
    public void failedContinuationPageEndsTheRefresh() throws Exception {
        TestBooks.signIn(StoreServer.start());
        StoreServer.start(); // the store forgets the tokens it issued
        HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String url = "http://127.0.0.1:" + pages.getAddress().getPort();
        pages.createContext("/", ex -> {
            byte[] page = ("{\"books\":[],\"nextUrl\":\"" + url + "/2\",\"fp\":\"\"}").getBytes();
            boolean first = ex.getRequestURI().getPath().equals("/1");
            ex.sendResponseHeaders(first ? 200 : 401, first ? page.length : -1);
            ex.getResponseBody().write(first ? page : new byte[0]);
            ex.close();
        });
        pages.start();
        try {
            AppPreferences.setNextUrl(app, url + "/1"); // a sync stopped before this page
            BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();
            ((ViewGroup) list.findViewById(R.id.CommonFooter)).getChildAt(2).performClick();
            TestBooks.idleUntil(() -> !list.isRefreshing);
            assertFalse(list.isRefreshing);
        } finally {
            pages.stop(0);
        }
    }
}
