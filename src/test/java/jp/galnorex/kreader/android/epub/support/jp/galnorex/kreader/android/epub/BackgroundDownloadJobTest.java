package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;

import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SqliteBookRepository;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9 (background download) and the download queue's state rules. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static DownloadItem book(String id) {
        return new DownloadItem(id, BookRecord.ContentKind.BOOK, DownloadItem.Holding.PURCHASE, MemoryConfig.DEFAULT, null);
    }

    @Before
    @After
    public void emptyQueue() {
        PlaybackQueue.resetPlayer(app);
    }

    // The queue hands the book to DownloadService under "downloadBookInfo"; the service stops at
    // reading the book, which the store does not hold (getBook: no row). The queue's broadcast goes to
    // the app's own package.
    @Test
    public void queuedBookStartsDownloadServiceWhichStopsAtBookQuery() {
        ShelfTests.existingDatabase(app);
        DownloadItem item = book("b1");
        PlaybackQueue.enqueueItem(item, -1, app);
        assertSame(item, PlaybackQueue.getCurrent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals("b1", ((DownloadItem) started.getSerializableExtra("downloadBookInfo")).getId());
        Intent sync = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ApiHelper.SyncOp.NEXT, sync.getSerializableExtra(ApiHelper.EXTRA_OP));
        assertEquals(app.getPackageName(), sync.getPackage());
        try {
            Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
            fail();
        } catch (IllegalArgumentException e) {
            ShelfTests.assertThrownIn(e, SqliteBookRepository.class, "getBook");
        }
    }

    // A second book waits, the same book is not queued twice, index 0 puts a book first.
    @Test
    public void booksWaitInOrderWithoutDuplicates() {
        DownloadItem a = book("a"), b = book("b"), c = book("c");
        PlaybackQueue.enqueueItem(a, -1, app);
        PlaybackQueue.enqueueItem(b, -1, app);
        PlaybackQueue.enqueueItem(book("b"), -1, app);
        PlaybackQueue.enqueueItem(book("a"), -1, app);
        PlaybackQueue.enqueueItem(c, 0, app);
        assertSame(a, PlaybackQueue.getCurrent());
        assertEquals(Arrays.asList(c, b), PlaybackQueue.getQueue());
    }

    // A completed download starts the next; a failure ends the waiting ones with the same result.
    @Test
    public void failureEndsRunningAndWaitingDownloads() {
        DownloadItem a = book("a"), b = book("b"), c = book("c");
        for (DownloadItem item : Arrays.asList(a, b, c)) {
            PlaybackQueue.enqueueItem(item, -1, app);
        }
        PlaybackQueue.notifyCompleted("a", app);
        assertSame(b, PlaybackQueue.getCurrent());
        PlaybackQueue.notifyResult(DownloadRequest.NETWORK_ERROR, null, app);
        assertNull(PlaybackQueue.getCurrent());
        assertEquals(Arrays.asList(a, b, c), PlaybackQueue.getAllItems());
        assertNull(a.getError());
        assertEquals("NETWORK_ERROR", c.getError());
    }

    // Cancelling the running download keeps it pending until the service gives it up; then the next starts.
    @Test
    public void cancelledRunningDownloadIsPendingUntilServiceEnds() {
        DownloadItem a = book("a"), b = book("b");
        PlaybackQueue.enqueueItem(a, -1, app);
        PlaybackQueue.enqueueItem(b, -1, app);
        PlaybackQueue.removeFromQueue("a", BookRecord.ContentKind.BOOK, app);
        assertSame(a, PlaybackQueue.getPendingItem());
        PlaybackQueue.notifyDeferred("a", app);
        assertNull(PlaybackQueue.getPendingItem());
        assertSame(b, PlaybackQueue.getCurrent());
    }
}
