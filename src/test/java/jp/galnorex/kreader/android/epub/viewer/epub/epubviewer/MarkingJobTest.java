package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DataStore;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SqliteDataStore;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.Highlight;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With the real tab classes, the tab menu actually builds its tabs and starts MarkingActivity
 * inside them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class})
public class MarkingJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The reader's markings menu (the highlight-tapped / menu path): the tab menu opens on the markings tab.
    private static MarkingActivity openMarkings(PageViewActivity reader) {
        // The assert below checks that this page opens the menu on TAB_MARKING.
        reader.openMenuPage(4);
        TabMenuActivity menu = Robolectric.buildActivity(TabMenuActivity.class,
                Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals(TabMenuActivity.TAB_MARKING, menu.getTabHost().getCurrentTab());
        MarkingActivity markings = (MarkingActivity) menu.getCurrentActivity();
        // A ListView in a test has no child rows until it is populated. Without this,
        // getChildAt(0) would be null.
        Shadows.shadowOf((ListView) markings.findViewById(R.id.markingList)).populateItems();
        return markings;
    }

    // Job 15: the markings tab lists the book's markings kept in its DataStore with their place in the
    // book; a tap opens the marking's place and closes the menu; the delete button removes the checked
    // one from the list and the store. (Marking a selection, and removing a marking's highlight, stop
    // in the engine: its scripts, assets nfbr/*.js, are not in the tree.)
    @Test
    public void markingsAreListedOpenedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InstalledApp.database(context);
        // Uses the database InstalledApp.database has just prepared, so that call must come first.
        DataStore store = new SqliteDataStore(new DatabaseHelper(context).getWritableDatabase());
        // Both highlights sit under "b1", the id the reader is opened with below. A place of 33.3
        // is expected to show as "33%".
        store.appendEntries("b1", Arrays.asList(
                new Highlight("h1", 0, "One", null, "OEBPS/text/c1.xhtml", "", 33.3, 1L),
                new Highlight("h2", 1, "Three", null, "OEBPS/text/c3.xhtml", "", 100, 2L)));
        ActivityController<PageViewActivity> controller = TestBooks.open(TestBooks.intent(context, TestBooks.novel(folder.getRoot()), "b1"));
        final PageViewActivity reader = controller.get();

        MarkingActivity markings = openMarkings(reader);
        ListView list = (ListView) markings.findViewById(R.id.markingList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("One", ((TextView) row.findViewById(R.id.markingText)).getText().toString());
        assertEquals("33%", ((TextView) row.findViewById(R.id.markingNote)).getText().toString());
        // Position 1 is the second highlight, "Three", at c3.xhtml.
        Shadows.shadowOf(list).performItemClick(1);
        // The markings screen runs inside the tab menu, so the menu, as its parent, is what
        // finishes.
        assertTrue(markings.getParent().isFinishing());
        // The jump loads the chapter asynchronously.
        TestBooks.idleUntil(() -> reader.getBookView().getLocation().endsWith("c3.xhtml"));
        assertEquals("OEBPS/text/c3.xhtml", reader.getBookView().getLocation());

        // Opened again because the first menu finished after the jump.
        markings = openMarkings(reader);
        list = (ListView) markings.findViewById(R.id.markingList);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.markingCheckBox)).setChecked(true);
        // the reader's pages are closed first: taking the highlight off a shown page needs the missing
        // scripts, and their failure would end the engine's page thread that the other tests share
        controller.pause().stop().destroy();
        markings.findViewById(R.id.deleteButton).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The store is checked as well as the list, since the delete must reach both.
        assertEquals(1, store.countEntries("b1"));
        assertEquals("Three", store.getEntry("b1").getText());
    }
}
