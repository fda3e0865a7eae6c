package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListAdapter2;
import jp.galnorex.kreader.stubs.StoreServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 28: transfer the shelves via the server. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTransportJobTest {

    /**
     * Clicks the first child of the content's first child, so it depends on the transport button
     * staying first in the layout. Polls up to 400 times at 25 ms, about 10 seconds, idling the
     * main looper so the background result reaches the screen; returns null if no dialog appeared.
     */
    private static AlertDialog transfer(BookshelfSetTransportActivity screen) throws InterruptedException {
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        // A dialog left from an earlier call ends the wait at once, which is why the second
        // transfer resets the shadow first.
        for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // The transport button sends the books (BookshelfBatchRequest), which opens the set's transaction on the
    // server, and commits it with the shelves in their order (SyncDateRequest); the screen says it went
    // through and closes on OK. The books sent leave the device with their shelf places: the shelf list,
    // the pager and the purchased list show none, and a second transfer (of no books) goes through too.
    @Test
    public void shelvesAreSentAndCommitted() throws Exception {
        // Started before any screen, so the app's requests reach this stub.
        StoreServer server = StoreServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShelfTests.existingDatabase(app);
        // Three books, so the one set sent must list three.
        StoredBooks.purchase(app, 1L, "b1", "Apple", "Ann");
        StoredBooks.purchase(app, 1L, "b2", "Bear", "Bob");
        StoredBooks.purchase(app, 2L, "b3", "Cat", "Cid");
        BookshelfSetTransportActivity screen = Robolectric.buildActivity(BookshelfSetTransportActivity.class).setup().get();
        AlertDialog outcome = transfer(screen);
        assertEquals(screen.getString(R.string.BOOKSHELF_TRANSFER_SUCCESS), shadowOf(outcome).getMessage().toString());
        List<Map<String, String>> sets = server.shelfSets();
        assertEquals(1, sets.size());
        // Only the start is fixed: the two first shelves, in their order.
        assertTrue(sets.get(0).get("bookshelfsort"), sets.get(0).get("bookshelfsort").startsWith("Bookshelf 1,Bookshelf 2"));
        assertEquals(3, new JSONArray(sets.get(0).get("books")).length());
        outcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        // After the commit every first shelf shows 0 books out of its 12 places.
        BookshelfApplyActivity list = BookshelfJobsTest.shelfList(null).get();
        for (int i = 0; i < 2; i++) {
            assertEquals(app.getString(R.string.BOOKSHELF_LIST_BOOKS_COUNT, 0, 12), BookshelfJobsTest.text(BookshelfJobsTest.row(list, i), R.id.BookCount));
        }
        BookshelfViewPagerActivity pager = Robolectric.buildActivity(BookshelfViewPagerActivity.class).setup().get();
        // One empty page for each of the two shelves.
        assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList()), BookshelfJobsTest.pages(pager));
        BookListAdapter2 purchased = Robolectric.buildActivity(BookListActivity.class).setup().get().getBookAdapter();
        for (int i = 0; i < purchased.getGroupCount(); i++) {
            assertEquals(0, purchased.getChildrenCount(i));
        }

        // Without the reset the first transfer's dialog would end the next wait before the request
        // ran.
        ShadowAlertDialog.reset();
        screen = Robolectric.buildActivity(BookshelfSetTransportActivity.class).setup().get();
        assertEquals(screen.getString(R.string.BOOKSHELF_TRANSFER_SUCCESS), shadowOf(transfer(screen)).getMessage().toString());
        // Each transfer makes its own set on the server, so two are recorded.
        assertEquals(2, server.shelfSets().size());
    }

    // No server answers: the screen tells the network error.
    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        // Nothing listens on port 1, so every connection is refused.
        System.setProperty(StoreServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            ShelfTests.existingDatabase(RuntimeEnvironment.getApplication());
            BookshelfSetTransportActivity screen = Robolectric.buildActivity(BookshelfSetTransportActivity.class).setup().get();
            assertEquals(screen.getString(R.string.NETWORK_ERROR), shadowOf(transfer(screen)).getMessage().toString());
        } finally {
            // The unreachable address is set only for this test; the stub is started again whether
            // it passes or fails.
            StoreServer.start();
        }
    }
}
