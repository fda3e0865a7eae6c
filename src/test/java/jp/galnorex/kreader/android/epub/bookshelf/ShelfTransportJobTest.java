package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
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

    // The transport button shows the wait dialog and starts BookshelfSyncTask, which reads the books to send with a query that
    // decodes to "" (SqliteBookRepository.getRemovedKeys): the task fails there, nothing is sent.
    @Test
    public void transportStopsAtTheEmptyBookQuery() throws Exception {
        StoreServer server = StoreServer.start();
        // a database as an earlier run left it (a fresh one stops at DatabaseHelper.onCreate, SQL "")
        File file = RuntimeEnvironment.getApplication().getDatabasePath("kreader.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        DatabaseHelper.ensureSchema(db);
        db.setVersion(1);
        db.close();
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure.set(e));
        try {
            BookshelfSetTransportActivity screen = Robolectric.buildActivity(BookshelfSetTransportActivity.class).setup().get();
            ViewGroup content = screen.findViewById(android.R.id.content);
            ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            for (int i = 0; i < 200 && failure.get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        Throwable cause = failure.get().getCause();
        assertTrue(String.valueOf(cause), cause instanceof IllegalArgumentException && cause.getMessage().startsWith("Cannot bind argument"));
        assertEquals(Collections.emptyList(), server.requests());
    }
}
