package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookmarkStore;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookDownloadTask;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.SyncStatus;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class})
public class BookmarkJobsTest {

    // The reader's menu (PageViewActivity.openTabMenu) asking for the bookmark tab.
    private BookMarkActivity openBookmarkTab() {
        Context context = RuntimeEnvironment.getApplication();
        InstalledApp.database(context);
        Intent intent = new Intent(context, TabMenuActivity.class)
                .putExtra(TabMenuActivity.KEY_INITIAL_TAB, TabMenuActivity.TAB_BOOKMARK)
                .putExtra(TabMenuActivity.KEY_COMIC_FLAG, false)
                .putExtra(TabMenuActivity.KEY_STICKY_CONFLICT_FLAG, false)
                .putExtra(TabMenuActivity.KEY_MARK_CONFLICT_FLAG, false)
                .putExtra("bookId", "book1")
                .putExtra("stickyName", "epubcfi(/6/4!/4/2/1:0)");
        TabMenuActivity menu = Robolectric.buildActivity(TabMenuActivity.class, intent).setup().get();
        assertEquals(TabMenuActivity.TAB_BOOKMARK, menu.getTabHost().getCurrentTab());
        return (BookMarkActivity) menu.getCurrentActivity();
    }

    // A row of the bookmark list as the list shows it (group 1: the "add" row, then the bookmarks).
    private static View row(BookMarkActivity bookmarks, int child) {
        ExpandableListView list = (ExpandableListView) bookmarks.findViewById(R.id.listView1);
        return list.getExpandableListAdapter().getChildView(1, child, false, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.bookmarkName)).getText().toString();
    }

    // Job 14: the "add" row saves a bookmark at the reader's place; it is listed, renamed in edit mode,
    // checked and deleted (by its row: another book's bookmark on the same page stays); the list then
    // shows the "last page read" row only.
    @Test
    public void bookmarkIsSavedListedRenamedAndDeleted() {
        BookMarkActivity bookmarks = openBookmarkTab();
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        new BookmarkStore(db).addSticky("book2", "c1.xhtml", 0, 10, context);
        assertEquals(context.getString(R.string.BOOKMARK_NONE_STICKY), name(row(bookmarks, 1)));
        row(bookmarks, 0).performClick();
        assertEquals(context.getString(R.string.STICKY_ADDING_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.BOOKMARK_DEFAULT_NAME, 1), name(row(bookmarks, 1)));

        bookmarks.getParent().findViewById(R.id.headerEditButton).performClick();
        row(bookmarks, 1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("Chapter 3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Chapter 3", name(row(bookmarks, 1)));

        ((CheckBox) row(bookmarks, 1).findViewById(R.id.bookmarkCheckBox)).setChecked(true);
        assertTrue(bookmarks.findViewById(R.id.deleteButton).isEnabled());
        bookmarks.findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.BOOKMARK_NONE_STICKY), name(row(bookmarks, 1)));
        assertEquals(2, ((ExpandableListView) bookmarks.findViewById(R.id.listView1)).getExpandableListAdapter().getChildrenCount(1));
        assertEquals(1, new BookmarkStore(db).countItems("book2"));
    }

    // Job 14: out of edit mode a tap on a bookmark hands its place back to the reader, which jumps there.
    @Test
    public void tappedBookmarkIsReturnedToTheReader() {
        BookMarkActivity bookmarks = openBookmarkTab();
        row(bookmarks, 0).performClick();
        row(bookmarks, 1).performClick();
        ShadowActivity menu = Shadows.shadowOf(bookmarks.getParent());
        assertEquals(Activity.RESULT_OK, menu.getResultCode());
        assertTrue(bookmarks.isFinishing());
    }

    // Job 16: the header's sync button hides the list while BookDownloadTask runs; the server's answer
    // (400: every request carries a header named "") ends it and the list is shown again.
    @Test
    public void syncButtonRunsTheSyncAndShowsTheListAgain() throws Exception {
        StoreServer.start();
        BookMarkActivity bookmarks = openBookmarkTab();
        bookmarks.getParent().findViewById(R.id.headerProgressButton).performClick();
        assertTrue(SyncStatus.isSyncing());
        assertEquals(View.GONE, bookmarks.findViewById(R.id.listView1).getVisibility());
        for (int i = 0; i < 100 && SyncStatus.isSyncing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertFalse(SyncStatus.isSyncing());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.listView1).getVisibility());
    }

    // The sync task itself: SyncStatus is set while it runs (the bookmark screen waits on it); it asks
    // the server for the book's reading state and reports a failed answer: the stand-in has no such
    // path (404) and the task then clears the book's records.
    @Test
    public void syncTaskAsksTheServer() throws Exception {
        StoreServer.start();
        InstalledApp.database(RuntimeEnvironment.getApplication());
        final Object[] done = new Object[2];
        new BookDownloadTask(RuntimeEnvironment.getApplication(), "book1", false, new BookDownloadTask.OnFinishListener2() {
            public void done(boolean isSuccess, Exception exception) {
                done[0] = isSuccess;
                done[1] = exception;
            }
        }).executeOnLegacy();
        assertTrue(SyncStatus.isSyncing());
        for (int i = 0; i < 100 && done[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(SyncStatus.isSyncing());
        assertEquals(Boolean.FALSE, done[0]);
        assertNull(done[1]);
    }

    // Job 16: the header's sync button sends the device's bookmark and takes the server's when it is newer:
    // one left on another device comes to this device, and this device's newer one goes to the server.
    @Test
    public void readingStateSyncsBothWays() throws Exception {
        StoreServer server = StoreServer.start();
        Context context = RuntimeEnvironment.getApplication();
        BookMarkActivity bookmarks = openBookmarkTab();
        StoredBooks.purchase(context, 1L, "book1", "Book One", "Ann");
        server.putReadingState("book1", "epubcfi(/6/4!/4/2)", 3, false, System.currentTimeMillis() - 60000);
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        EpubDatabase2 books = new EpubDatabase2(context, db);
        for (String sent : new String[] {null, "epubcfi(/6/8!/4/2)"}) {
            if (sent != null) {
                books.saveBookEntry(books.findBook("book1"), sent, System.currentTimeMillis(), 5, false, System.currentTimeMillis());
            }
            bookmarks.getParent().findViewById(R.id.headerProgressButton).performClick();
            for (int i = 0; i < 100 && SyncStatus.isSyncing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            String expected = sent == null ? "epubcfi(/6/4!/4/2)" : sent;
            assertEquals(expected, books.findValue("book1"));
            assertEquals(expected, server.readingState("book1").get("bookmark"));
        }
        db.close();
    }
}
