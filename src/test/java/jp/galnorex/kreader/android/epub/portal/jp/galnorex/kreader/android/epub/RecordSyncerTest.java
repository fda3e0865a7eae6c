package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordDao;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.stubs.StoreServer;

/** RecordSyncer.sync, the start-up's record sync on an existing database. */
@RunWith(RobolectricTestRunner.class)
public class RecordSyncerTest {

    // The request reaches the store (its path decodes to ""): the stand-in's 404 object is no array.
    @Test
    public void syncStopsReadingTheAnswer() {
        StoreServer.start();
        try {
            new RecordSyncer(RuntimeEnvironment.getApplication()).sync(new RecordDao(SQLiteDatabase.create(null)));
            fail("synced");
        } catch (RuntimeException e) {
            if (!String.valueOf(e.getMessage()).contains("JSONArray")) {
                throw e;
            }
            ShelfTests.assertThrownIn(e, JsonHelper.class, "readJsonArray");
            ShelfTests.assertThrownIn(e, RecordSyncer.class, "parseRecords");
        }
    }
}
