package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.IllegalCharsetNameException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordDao;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.stubs.StoreServer;

/** RecordSyncer.sync, the start-up's record sync on an existing database. */
@RunWith(RobolectricTestRunner.class)
public class RecordSyncerTest {

    // The request reaches the store (its path decodes to ""); reading the answer stops at
    // JsonHelper.readJsonArray, whose charset name decodes to "".
    @Test
    public void syncStopsReadingTheAnswer() {
        StoreServer.start();
        try {
            new RecordSyncer(RuntimeEnvironment.getApplication()).sync(new RecordDao(SQLiteDatabase.create(null)));
            fail("synced");
        } catch (ApiException e) {
            if (!(e.getCause() instanceof IllegalCharsetNameException)) {
                throw e;
            }
            ShelfTests.assertThrownIn(e.getCause(), JsonHelper.class, "readJsonArray");
            ShelfTests.assertThrownIn(e.getCause(), RecordSyncer.class, "parseRecords");
        }
    }
}
