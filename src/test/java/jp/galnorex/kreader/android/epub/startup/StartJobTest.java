package jp.galnorex.kreader.android.epub.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import java.util.Collections;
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
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.BookshelfViewPagerActivity;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;
import jp.galnorex.kreader.stubs.StoreServer;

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

    // The app's task, which the licence refusal closes with every screen the start opened in it.
    private ActivityManager.AppTask appTask() {
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        return task;
    }

    // Fresh install: DatabaseHelper.onCreate makes the shelf and book tables, registers the bundled design
    // and the first shelves (BookshelfManager.initialize); the licence check runs and its stand-in refuses
    // ($7): the user is told and the app and its task close, so no shelf screen stays open. The shelf
    // screen opened from behind the check draws both first shelves in the bundled design.
    @Test
    public void freshInstallCreatesTheDatabaseThenEndsAtTheLicenceRefusal() throws Exception {
        ActivityManager.AppTask task = appTask();
        SplashActivity splash = start(true);
        TestBooks.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.LICENSE_REFUSED_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertTrue(Shadows.shadowOf(task).isFinishedAndRemoved());
        assertTrue(crashes.isEmpty());
        BookshelfViewPagerActivity pager = Robolectric.buildActivity(BookshelfViewPagerActivity.class).setup().get();
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) pager.findViewById(R.id.BookshelfPagerFrame)).getChildAt(0)).getChildAt(0);
        assertEquals(2, pages.getChildCount());
    }

    // Existing database (the server stand-in answering as a start meets it): the task reads the designs
    // and shelves and asks the server for the books' records; the licence check runs and its stand-in
    // refuses ($7): the user is told and the app and its task close.
    @Test
    public void existingDatabaseEndsAtTheLicenceRefusal() throws Exception {
        StoreServer server = StoreServer.start();
        ShelfTests.existingDatabase(app);
        ActivityManager.AppTask task = appTask();
        SplashActivity splash = start(true);
        TestBooks.idleUntil(() -> ShadowToast.getLatestToast() != null && records(server) > 0);
        assertEquals(app.getString(R.string.LICENSE_REFUSED_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertTrue(Shadows.shadowOf(task).isFinishedAndRemoved());
        assertEquals(1, records(server));
        assertTrue(crashes.isEmpty());
    }

    private static long records(StoreServer server) {
        return server.requests().stream().filter(request -> request.startsWith("GET /epubapi/records")).count();
    }

    // Storage refused: the task's PermissionPrompt (asked from its background thread) holds the licence
    // check back until the user's OK and the answer to its request; there is one start task only.
    @Test
    public void deniedStorageIsPromptedBeforeTheLicenceCheck() throws Exception {
        StoreServer server = StoreServer.start();
        ShelfTests.existingDatabase(app);
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = start(true);
        deny(splash, 1);
        TestBooks.idleUntil(() -> dialogSaying(R.string.PERMISSION_PROMPT_MESSAGE) != null);
        AlertDialog prompt = dialogSaying(R.string.PERMISSION_PROMPT_MESSAGE);
        assertNull(ShadowToast.getLatestToast());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());
        deny(splash, 0);
        TestBooks.idleUntil(() -> ShadowToast.getLatestToast() != null && records(server) > 0);
        assertEquals(app.getString(R.string.LICENSE_REFUSED_MESSAGE), ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        assertEquals(1, records(server));
    }

    // The system's answer to a storage request, as the platform hands it to the activity
    private static void deny(SplashActivity splash, int requestCode) {
        ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode), ReflectionHelpers.ClassParameter.from(Intent.class,
                        new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })
                                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_DENIED })));
    }

    private AlertDialog dialogSaying(int message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && app.getString(message).equals(String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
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
