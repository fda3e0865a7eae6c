package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 28: transfer the shelves via the server. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTransportJobTest {

    // The transport button shows the wait dialog and starts BookshelfSyncTask, which reads the books to send
    // (SqliteBookRepository.getRemovedKeys: every book not removed; none here) and opens the transfer on the server.
    @Test
    public void transportSendsTheBooksToTheServer() throws Exception {
        StoreServer server = StoreServer.start();
        ShelfTests.existingDatabase(RuntimeEnvironment.getApplication());
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure.set(e));
        try {
            BookshelfSetTransportActivity screen = Robolectric.buildActivity(BookshelfSetTransportActivity.class).setup().get();
            ViewGroup content = screen.findViewById(android.R.id.content);
            ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            for (int i = 0; i < 200 && failure.get() == null && server.requests().isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertNull(failure.get());
        assertEquals(Arrays.asList("POST /epubapi/my/bookshelfset/transaction/begin",
                "POST /epubapi/my/bookshelfset/transaction/commit"), server.requests());
    }
}
