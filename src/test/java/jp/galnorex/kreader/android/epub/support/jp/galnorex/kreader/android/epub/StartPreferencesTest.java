package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.TokenInfo;
import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.AccountStore;
import jp.galnorex.kreader.android.epub.startup.SplashActivity;
import jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub.SplashStartupTask;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 after an app update: what the start keeps in the preferences and who reads it back. */
@RunWith(RobolectricTestRunner.class)
public class StartPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // The start on a database of version 0.9.0 keeps that version, takes the app's (1.0.0) and asks
    // for a re-sync ("restore" flags); the next purchased-list refresh syncs and clears the request.
    @Test
    public void updateAsksTheNextListRefreshToResync() throws Exception {
        StoreServer.start();
        ShelfTests.existingDatabase(app);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("kreader.db").getPath(), null, 0);
        // An older version is stored so that the start treats this as an update.
        new AccountStore(db).setVersionName("0.9.0");
        // Closed so that the start opens the database on its own.
        db.close();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        // A null result from loadAppData is what this test expects.
        assertNull(new SplashStartupTask(splash, null, false, true).loadAppData());
        // The version found before the update is kept in the preferences.
        assertEquals("0.9.0", AppPreferences.getLastVersionName(app));
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("kreader.db").getPath(), null, 0);
        assertEquals("1.0.0", new AccountStore(db).getVersionName());
        db.close();
        SharedPreferences restore = app.getSharedPreferences("restore", 0);
        // Both flags must be set for the re-sync request to count.
        assertTrue(restore.getBoolean("isAfterRestore", false) && restore.getBoolean("isPatch65", false));

        // A token valid for another hour (3600000 ms), so the refresh runs without a new login.
        TokenInfo token = new TokenInfo();
        token.setAccessToken("a");
        token.setRefreshToken("r");
        token.setExpiresAt(System.currentTimeMillis() + 3600000);
        AuthSession.save(app, "s", token);
        Robolectric.buildActivity(BookListActivity.class).setup().get().onRefreshButtonClicked(null);
        // The default of true keeps a missing key from passing as "cleared". Only an explicit
        // false ends the wait.
        TestBooks.idleUntil(() -> !restore.getBoolean("isAfterRestore", true));
        // The default is true for the same reason: the flag must have been written as false.
        assertFalse(restore.getBoolean("isPatch65", true));
    }
}
