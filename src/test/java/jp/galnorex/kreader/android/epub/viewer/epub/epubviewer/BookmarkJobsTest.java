package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookmarkStore;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookDownloadTask;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.SyncStatus;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class})
public class BookmarkJobsTest {

    // The reader's menu (PageViewActivity.openTabMenu) asking for the bookmark tab; then the tab is tapped.
    private BookMarkActivity openBookmarkTab() {
        Context context = RuntimeEnvironment.getApplication();
        InstalledApp.database(context);
        Intent intent = new Intent(context, TabMenuActivity.class)
                .putExtra(TabMenuActivity.KEY_INITIAL_TAB, TabMenuActivity.TAB_BOOKMARK)
                .putExtra(TabMenuActivity.KEY_COMIC_FLAG, false)
                .putExtra(TabMenuActivity.KEY_STICKY_CONFLICT_FLAG, false)
                .putExtra(TabMenuActivity.KEY_MARK_CONFLICT_FLAG, false)
                .putExtra("bookId", "book1");
        ActivityController<TabMenuActivity> controller = Robolectric.buildActivity(TabMenuActivity.class, intent);
        TabMenuActivity menu = controller.get();
        try {
            controller.setup(); // the menu opens on the tab asked for, which reads the list
            fail("the bookmark list was read");
        } catch (IllegalArgumentException e) {
            // BookmarkStore's statements decode to "": the first one (the conflict count) has no parameter
            InstalledApp.assertThrownIn(e, BookmarkStore.class, "countItems");
        }
        assertEquals(TabMenuActivity.TAB_BOOKMARK, menu.getTabHost().getCurrentTab());
        return (BookMarkActivity) menu.getCurrentActivity();
    }

    // Job 14: the bookmark tab opens for the book and stops at the store's "" SQL; nothing is listed.
    @Test
    public void bookmarkListStopsAtTheStoreSql() {
        BookMarkActivity bookmarks = openBookmarkTab();
        assertNull(((ExpandableListView) bookmarks.findViewById(R.id.listView1)).getExpandableListAdapter());
        assertFalse(bookmarks.findViewById(R.id.deleteButton).isEnabled());
    }

    // Job 16: the header's sync button stops before BookDownloadTask starts: the list view it hides is
    // only looked up once the bookmarks were read, which stopped at the "" SQL.
    @Test
    public void syncButtonStopsAtTheUnreadList() {
        BookMarkActivity bookmarks = openBookmarkTab();
        try {
            bookmarks.getParent().findViewById(R.id.headerProgressButton).performClick();
            fail("the sync started");
        } catch (NullPointerException e) {
            InstalledApp.assertThrownIn(e, BookMarkActivity.class.getName() + "$2", "onProgressButton");
        }
        assertFalse(SyncStatus.isSyncing());
    }

    // The sync task itself: SyncStatus is set while it runs (the bookmark screen waits on it); it asks
    // the server for the book's reading state and reports a failed answer: the stand-in has no such
    // path (404) and the task then stops clearing the book's records (SQL "").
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
        assertTrue(String.valueOf(done[1]), String.valueOf(done[1]).contains("DELETE FROM"));
    }
}
