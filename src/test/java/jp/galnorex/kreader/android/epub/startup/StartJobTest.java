package jp.galnorex.kreader.android.epub.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SqliteBookRepository;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.RecordSyncer;
import jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub.SplashDialog;
import jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub.SplashStartupTask;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;

/** Job 1: the launcher from its manifest entry through SplashStartupTask, to where each start ends. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // what the start task's background thread dies of (AsyncTask hands on doInBackground's exception)
    private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e.getCause()));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private SplashActivity start(boolean freeSpace) {
        if (freeSpace) {
            ShadowStatFs.registerStats(app.getFilesDir(), 1000, 500, 500);
        }
        return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    // Fresh install: DatabaseHelper.onCreate makes the shelf tables, the designs and the first shelves
    // (BookshelfManager.initialize), then clears the book store, whose SQL is "": the task dies before
    // the licence check; the splash stays, nothing else starts.
    @Test
    public void freshInstallStopsInDatabaseCreation() throws Exception {
        SplashActivity splash = start(true);
        TestBooks.idleUntil(() -> !crashes.isEmpty());
        ShelfTests.assertThrownIn(crashes.get(0), DatabaseHelper.class, "onCreate");
        ShelfTests.assertThrownIn(crashes.get(0), SqliteBookRepository.class, "clearStates");
        ShelfTests.assertThrownIn(crashes.get(0), SplashStartupTask.class, "loadAppData");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SplashDialog && dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    // Existing database: the licence check runs and its stand-in refuses ($7): the user is told and the
    // app closes. The task itself reads the designs and shelves, then stops at RecordSyncer's request
    // (no server address is set here).
    @Test
    public void existingDatabaseEndsAtTheLicenceRefusal() throws Exception {
        ShelfTests.existingDatabase(app);
        SplashActivity splash = start(true);
        TestBooks.idleUntil(() -> ShadowToast.getLatestToast() != null && !crashes.isEmpty());
        assertEquals(app.getString(R.string.LICENSE_REFUSED_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        ShelfTests.assertThrownIn(crashes.get(0), RecordSyncer.class, "sync");
    }

    // Storage refused: the task's PermissionPrompt (asked from its background thread) holds the licence
    // check back until the user's OK; there is one start task only.
    @Test
    public void deniedStorageIsPromptedBeforeTheLicenceCheck() throws Exception {
        ShelfTests.existingDatabase(app);
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = start(true);
        splash.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        TestBooks.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.PERMISSION_PROMPT_MESSAGE), Shadows.shadowOf(prompt).getMessage());
        assertNull(ShadowToast.getLatestToast());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBooks.idleUntil(() -> ShadowToast.getLatestToast() != null && !crashes.isEmpty());
        assertEquals(app.getString(R.string.LICENSE_REFUSED_MESSAGE), ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        assertEquals(1, crashes.size());
    }

    // No free space: VersionCheckTask reports it, OK closes the splash; the start task never runs.
    @Test
    public void storageShortageClosesTheSplash() throws Exception {
        SplashActivity splash = start(false);
        TestBooks.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.STORAGE_SHORTAGE_MESSAGE), Shadows.shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        assertFalse(app.getDatabasePath("kreader.db").exists());
    }
}
