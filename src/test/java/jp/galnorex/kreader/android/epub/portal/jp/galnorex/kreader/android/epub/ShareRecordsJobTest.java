package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordTable;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 21: the share records SnsShareHelper queues are sent (SnsTargetChooserTask → ReservePoster). */
@RunWith(RobolectricTestRunner.class)
public class ShareRecordsJobTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One entry per onComplete call, each being the list of records left unsent.
     */
    private final List<Object> completed = new ArrayList<Object>();
    private final List<String> failed = new ArrayList<String>();

    private static RecordTable.Record record(String bookId) {
        RecordTable.Record record = new RecordTable.Record();
        record.bookId = bookId;
        // A chained assignment: title, author, cover, file path and publisher all get the same
        // text.
        record.title = record.author = record.coverPath = record.filePath = record.publisher = "of " + bookId;
        record.format = "epub";
        record.language = "en";
        record.updatedAt = "2024-01-02 03:04:05";
        return record;
    }

    private void send(RecordTable.Record... records) throws Exception {
        // A modifiable copy, because Arrays.asList returns a fixed-size list.
        new SnsTargetChooserTask(context, new ArrayList<RecordTable.Record>(Arrays.asList(records)),
                new SnsTargetChooserTask.ChooserCallback() {
                    public void onComplete(List<RecordTable.Record> unsent) {
                        completed.add(unsent);
                    }

                    public void onFailure(Context ctx, RecordTable.Record record) {
                        failed.add(record.bookId);
                    }
                }).executeOnLegacy();
        // Waits up to 200 times 25 ms for onComplete, idling the main looper where the callbacks
        // arrive.
        for (int i = 0; i < 200 && completed.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    // One record per book reaches the store with its fields (RecordTable.Record.toMap); nothing is left to send; a record without a book is refused.
    @Test
    public void recordsAreSent() throws Exception {
        StoreServer server = StoreServer.start();
        // Four records give two posts: the second b1 is dropped as a duplicate and the record
        // without a book is never sent.
        send(record("b1"), record("b1"), record(null), record("b2"));
        assertEquals(Arrays.asList("POST /reserve/share", "POST /reserve/share"), server.requests());
        assertEquals(2, server.shareRecords().size());
        assertEquals("b2", server.shareRecords().get(1).get("bookId"));
        assertEquals("2024-01-02 03:04:05", server.shareRecords().get(1).get("updatedAt"));
        assertEquals(Arrays.asList(new ArrayList<Object>()), completed);
        // The record without a book reaches onFailure, so its null bookId is listed.
        assertEquals(Arrays.asList((String) null), failed);
    }

    // The store cannot be reached: every record comes back unsent, the one that failed is reported.
    @Test
    public void unsentRecordsComeBack() throws Exception {
        StoreServer.start();
        // Set after start() so this address wins; nothing answers on port 1, so the first send
        // fails.
        System.setProperty(StoreServer.SERVER_PROPERTY, "http://127.0.0.1:1");
        send(record("b1"), record("b2"));
        List<?> unsent = (List<?>) completed.get(0);
        assertEquals(2, unsent.size());
        // Only b1, the first record, is reported, yet both records come back unsent.
        assertEquals(Arrays.asList("b1"), failed);
        assertTrue(unsent.contains(unsent.get(1)));
    }
}
