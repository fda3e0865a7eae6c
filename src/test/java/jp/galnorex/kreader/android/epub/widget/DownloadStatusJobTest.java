package jp.galnorex.kreader.android.epub.widget;

import static org.junit.Assert.fail;

import android.app.Application;

import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadRequest;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MemoryConfig;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.DownloadListAdapter;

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

    @After
    public void emptyQueue() {
        PlaybackQueue.resetPlayer(app);
    }

    // A failed download is listed; its row looks the book up with SQL "", gets null and stops there.
    @Test
    public void failedDownloadRowStopsAtBookLookup() {
        ShelfTests.existingDatabase(app);
        PlaybackQueue.resetPlayer(app);
        PlaybackQueue.enqueueItem(new DownloadItem("b1", BookRecord.ContentKind.BOOK, DownloadItem.Holding.PURCHASE,
                MemoryConfig.DEFAULT, null), -1, app);
        PlaybackQueue.notifyResult(DownloadRequest.NETWORK_ERROR, null, app);
        try {
            Robolectric.buildActivity(DownloadStatusActivity.class).setup();
            fail();
        } catch (NullPointerException e) {
            ShelfTests.assertThrownIn(e, DownloadListAdapter.class, "getView");
        }
    }
}
