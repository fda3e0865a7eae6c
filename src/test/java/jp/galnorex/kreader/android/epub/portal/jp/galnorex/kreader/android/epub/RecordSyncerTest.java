package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordDao;
import jp.galnorex.kreader.stubs.StoreServer;

/** RecordSyncer.sync, the start-up's record sync on an existing database. */
@RunWith(RobolectricTestRunner.class)
public class RecordSyncerTest {

    // The records request reaches the store; an answer without records leaves the database as it is.
    @Test
    public void syncReadsTheStoresRecords() {
        StoreServer server = StoreServer.start();
        assertEquals(ApiResult.ResultCode.SUCCESS,
                new RecordSyncer(RuntimeEnvironment.getApplication()).sync(new RecordDao(SQLiteDatabase.create(null))));
        // Exactly one request, and its query string is empty, so the URL ends in a bare "?".
        assertEquals(Collections.singletonList("GET /epubapi/records?"), server.requests());
    }
}
