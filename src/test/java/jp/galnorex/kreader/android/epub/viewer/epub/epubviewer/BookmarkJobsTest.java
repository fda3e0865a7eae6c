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

import java.util.ArrayList;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookmarkStore;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookDownloadTask;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ReadingProgress;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.SyncStatus;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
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
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class, TestBooks.PipeRead.class})
public class BookmarkJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    // Kept across openBookmarkTab calls, so a second call reuses the open reader instead of
    // opening the book again.
    private ActivityController<PageViewActivity> reader;
    private Intent menuIntent;

    @Before
    public void installed() {
        InstalledApp.database(context);
    }

    // The test novel (book1) in the reader; its menu's bookmark button opens the tab menu on the bookmark
    // tab, in front of the reader (which pauses).
    private BookMarkActivity openBookmarkTab() throws Exception {
        if (reader == null) {
            reader = TestBooks.open(TestBooks.intent(context, TestBooks.novel(tmp.getRoot()), "book1"));
        }
        reader.get().findViewById(R.id.stickyButton).performClick();
        // Kept so that backToTheReader can hand the result back against the same request.
        menuIntent = Shadows.shadowOf(reader.get()).getNextStartedActivity();
        // Paused as the menu comes in front, so resume() later matches the real lifecycle.
        reader.pause();
        TabMenuActivity menu = Robolectric.buildActivity(TabMenuActivity.class, menuIntent).setup().get();
        assertEquals(TabMenuActivity.TAB_BOOKMARK, menu.getTabHost().getCurrentTab());
        return (BookMarkActivity) menu.getCurrentActivity();
    }

    // The tab menu closed by its header's back button: the reader comes back with the menu's result.
    private void backToTheReader(BookMarkActivity bookmarks) {
        bookmarks.getParent().findViewById(R.id.headerBackButton).performClick();
        assertTrue(bookmarks.isFinishing());
        ShadowActivity menu = Shadows.shadowOf(bookmarks.getParent());
        // Passes the menu's result code and intent to the reader as the answer to menuIntent,
        // before the reader resumes.
        Shadows.shadowOf(reader.get()).receiveResult(menuIntent, menu.getResultCode(), menu.getResultIntent());
        reader.resume();
    }

    // A row of the bookmark list as the list shows it (group 1: the "add" row, then the bookmarks).
    private static View row(BookMarkActivity bookmarks, int child) {
        ExpandableListView list = (ExpandableListView) bookmarks.findViewById(R.id.listView1);
        // Group 1 is the bookmark group. Child 0 is the "add" row, and bookmarks start at child 1.
        return list.getExpandableListAdapter().getChildView(1, child, false, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.bookmarkName)).getText().toString();
    }

    // Job 14: the "add" row saves a bookmark at the reader's place (its page of the book's pages); it is
    // listed, renamed in edit mode, checked and deleted (by its row: another book's bookmark on the same
    // page stays); the list then shows the "last page read" row only.
    @Test
    public void bookmarkIsSavedListedRenamedAndDeleted() throws Exception {
        BookMarkActivity bookmarks = openBookmarkTab();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // A bookmark for book2 on the same chapter file. It must survive deleting book1's
        // bookmark.
        new BookmarkStore(db).addSticky("book2", "OEBPS/text/c1.xhtml", 0, 10, context);
        // Before the add, child 1 is the "none" placeholder, not book2's bookmark.
        assertEquals(context.getString(R.string.BOOKMARK_NONE_STICKY), name(row(bookmarks, 1)));
        assertTrue(row(bookmarks, 0).isEnabled());
        row(bookmarks, 0).performClick();
        assertEquals(context.getString(R.string.STICKY_ADDING_MESSAGE), ShadowToast.getTextOfLatestToast());
        // The default name carries the bookmark's number (1) and the percentage " 0%".
        assertEquals(context.getString(R.string.BOOKMARK_DEFAULT_NAME, 1) + " 0%", name(row(bookmarks, 1)));
        ArrayList<View> shown = new ArrayList<View>();
        row(bookmarks, 1).findViewsWithText(shown, "0%", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size()); // the row shows its percentage once
        // Read straight from the store, so this checks what was saved, not only what is shown.
        ReadingProgress saved = new BookmarkStore(db).loadBookmarks("book1", "").get(0);
        assertEquals("OEBPS/text/c1.xhtml", saved.getLocation());
        assertEquals(0.0, saved.getPercent(), 0.0);

        // In edit mode a tap opens the rename dialog instead of returning the place to the reader.
        bookmarks.getParent().findViewById(R.id.headerEditButton).performClick();
        row(bookmarks, 1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("Chapter 3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted list refresh run before the row is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Chapter 3", name(row(bookmarks, 1)));

        ((CheckBox) row(bookmarks, 1).findViewById(R.id.bookmarkCheckBox)).setChecked(true);
        assertTrue(bookmarks.findViewById(R.id.deleteButton).isEnabled());
        bookmarks.findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.BOOKMARK_NONE_STICKY), name(row(bookmarks, 1)));
        // Two children: the "add" row and the "none" placeholder.
        assertEquals(2, ((ExpandableListView) bookmarks.findViewById(R.id.listView1)).getExpandableListAdapter().getChildrenCount(1));
        // book2's bookmark is untouched by the delete.
        assertEquals(1, new BookmarkStore(db).countItems("book2"));
    }

    // Job 14: out of edit mode a tap on a bookmark hands its place back to the reader, which jumps there.
    @Test
    public void tappedBookmarkIsReturnedToTheReader() throws Exception {
        BookMarkActivity bookmarks = openBookmarkTab();
        // Adds a bookmark first, so child 1 is a bookmark rather than the placeholder.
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
        // Waits at most 100 × 50 ms = 5 s for the sync to end.
        for (int i = 0; i < 100 && SyncStatus.isSyncing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle, so the UI update posted when the sync ends has run.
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
        // An array lets the anonymous listener record results. A null first slot means done has
        // not been called yet.
        final Object[] done = new Object[2];
        new BookDownloadTask(RuntimeEnvironment.getApplication(), "book1", false, new BookDownloadTask.OnFinishListener2() {
            public void done(boolean isSuccess, Exception exception) {
                done[0] = isSuccess;
                done[1] = exception;
            }
        }).executeOnLegacy();
        // Set as soon as the task starts, before any answer arrives.
        assertTrue(SyncStatus.isSyncing());
        for (int i = 0; i < 100 && done[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(SyncStatus.isSyncing());
        assertEquals(Boolean.FALSE, done[0]);
        // The failed answer is reported as false with no exception.
        assertNull(done[1]);
    }

    // Job 16: the header's sync button takes the newer reading position the server holds from another
    // device; back from the tab menu, the reader is there, and the book reopens there; the place this
    // device's reader then leaves is newer and goes to the server with the next sync.
    @Test
    public void readingStateSyncsBothWays() throws Exception {
        StoreServer server = StoreServer.start();
        // The purchase puts book1 on the shelf, so the sync covers it.
        StoredBooks.purchase(context, 1L, "book1", "Book One", "Ann");
        BookMarkActivity bookmarks = openBookmarkTab();
        // read further a second later, on another device
        Thread.sleep(1100);
        // The server's position is page 1 at c2, stamped later than the reader's own.
        server.putReadingState("book1", "OEBPS/text/c2.xhtml", 1, false, System.currentTimeMillis());
        sync(bookmarks);
        backToTheReader(bookmarks);
        final BookView view = reader.get().getBookView();
        // Waits until the jump has landed on page 1 and the page has finished loading.
        TestBooks.idleUntil(() -> view.getCurrentPageNo() == 1 && !TestBooks.isLoading(view));
        assertEquals("OEBPS/text/c2.xhtml", view.getLocation());
        // The reader is taken down fully, so that the reopen below starts a new reader.
        reader.pause().stop().destroy();

        reader = TestBooks.open(TestBooks.intent(context, TestBooks.novel(tmp.getRoot()), "book1"));
        final BookView again = reader.get().getBookView();
        assertEquals("OEBPS/text/c2.xhtml", again.getLocation());
        // goNextPage returns true when a next page exists.
        assertTrue(again.getNovelView().goNextPage(false));
        // Page 2 is the c3 file checked at the end.
        TestBooks.idleUntil(() -> again.getCurrentPageNo() == 2 && !TestBooks.isLoading(again));
        // The local move is made later than the server's stamp, so it counts as newer.
        Thread.sleep(1100);
        // Reuses the reopened reader, since the reader field is already set.
        sync(openBookmarkTab());
        assertEquals("OEBPS/text/c3.xhtml", server.readingState("book1").get("bookmark"));
    }

    // Press the sync button and wait up to 5 s for it to end. The final idle runs the UI update
    // posted when the sync ends.
    private static void sync(BookMarkActivity bookmarks) throws InterruptedException {
        bookmarks.getParent().findViewById(R.id.headerProgressButton).performClick();
        for (int i = 0; i < 100 && SyncStatus.isSyncing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
