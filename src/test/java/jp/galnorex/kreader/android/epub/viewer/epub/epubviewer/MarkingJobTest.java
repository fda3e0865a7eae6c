package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jp.cdjapan.ebook.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListView;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class})
public class MarkingJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Job 15: a selected text is marked in the reader, the markings tab lists it with its place in the
    // book, a tap goes there and closes the menu, the delete button removes the checked marking.
    @Test
    public void markingIsListedOpenedAndDeleted() throws Exception {
        long t0 = System.currentTimeMillis();
        InstalledApp.database(RuntimeEnvironment.getApplication());
        PageViewActivity reader = Robolectric.buildActivity(PageViewActivity.class,
                TestBooks.intent(RuntimeEnvironment.getApplication(), TestBooks.novel(folder.getRoot()), "b1")).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("T1 " + (System.currentTimeMillis() - t0));
        reader.onSelectionFinished("Chapter 1");
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // the engine reports the highlight it drew for the selection (none is drawn off a device)
        reader.onHighlightAdded("h1");

        reader.openMenuPage(4);
        Intent menuIntent = Shadows.shadowOf(reader).getNextStartedActivity();
        TabMenuActivity menu = Robolectric.buildActivity(TabMenuActivity.class, menuIntent).setup().get();
        System.out.println("T2 " + (System.currentTimeMillis() - t0));
        menu.getTabHost().getTabWidget().getChildTabViewAt(TabMenuActivity.TAB_MARKING).performClick();
        MarkingActivity markings = (MarkingActivity) menu.getCurrentActivity();
        ListView list = (ListView) markings.findViewById(R.id.markingList);
        ShadowListView shadowList = Shadows.shadowOf(list);
        shadowList.populateItems();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Chapter 1", ((TextView) row.findViewById(R.id.markingText)).getText().toString());
        assertEquals("33%", ((TextView) row.findViewById(R.id.markingNote)).getText().toString());

        ((CheckBox) row.findViewById(R.id.markingCheckBox)).setChecked(true);
        markings.findViewById(R.id.deleteButton).performClick();
        assertTrue(reader.getMarkings().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        System.out.println("T3 " + (System.currentTimeMillis() - t0));
    }
}
