package jp.galnorex.kreader.android.epub.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadRequest;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MemoryConfig;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the download-status screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStatusJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resets the shared queue after each test so a queued or failed download does not reach the
     * next test.
     */
    @After
    public void emptyQueue() {
        PlaybackQueue.resetPlayer(app);
    }

    // A failed download is listed; its row shows the stored book's title (a purchased book: no sample prefix).
    @Test
    public void failedDownloadIsListedWithTheBookTitle() {
        ShelfTests.existingDatabase(app);
        // The title in the row comes from this stored record; the queued item carries only the id
        // b1.
        StoredBooks.purchase(app, 1L, "b1", "Zebra", "Ann");
        // Empties the queue first so the failed item is the only row, at position 0.
        PlaybackQueue.resetPlayer(app);
        PlaybackQueue.enqueueItem(new DownloadItem("b1", BookRecord.ContentKind.BOOK, DownloadItem.Holding.PURCHASE,
                MemoryConfig.DEFAULT, null), -1, app);
        // Fails the queued download with a network error, which is what puts it on the status
        // screen.
        PlaybackQueue.notifyResult(DownloadRequest.NETWORK_ERROR, null, app);
        DownloadStatusActivity screen = Robolectric.buildActivity(DownloadStatusActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.downloadStatusList);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Zebra", ((TextView) row.findViewById(R.id.BookTitle)).getText().toString());
    }
}
