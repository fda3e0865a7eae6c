package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.stubs.StoreServer;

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

    private static AlertDialog transfer(BookshelfSetTransportActivity screen) throws InterruptedException {
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // The transport button sends the books (BookshelfBatchRequest), which opens the set's transaction on the
    // server, and commits it with the shelves in their order (SyncDateRequest); the screen says it went
    // through and closes on OK.
    @Test
    public void shelvesAreSentAndCommitted() throws Exception {
        StoreServer server = StoreServer.start();
        ShelfTests.existingDatabase(RuntimeEnvironment.getApplication());
        BookshelfSetTransportActivity screen = Robolectric.buildActivity(BookshelfSetTransportActivity.class).setup().get();
        AlertDialog outcome = transfer(screen);
        assertEquals(screen.getString(R.string.BOOKSHELF_TRANSFER_SUCCESS), shadowOf(outcome).getMessage().toString());
        List<Map<String, String>> sets = server.shelfSets();
        assertEquals(1, sets.size());
        assertTrue(sets.get(0).get("bookshelfsort"), sets.get(0).get("bookshelfsort").startsWith("Bookshelf 1,Bookshelf 2"));
        outcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    // No server answers: the screen tells the network error.
    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        System.setProperty(StoreServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            ShelfTests.existingDatabase(RuntimeEnvironment.getApplication());
            BookshelfSetTransportActivity screen = Robolectric.buildActivity(BookshelfSetTransportActivity.class).setup().get();
            assertEquals(screen.getString(R.string.NETWORK_ERROR), shadowOf(transfer(screen)).getMessage().toString());
        } finally {
            StoreServer.start();
        }
    }
}
