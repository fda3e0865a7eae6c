package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ReadingProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The adapter's callback sets and clears this, so the test can read the delete button's state.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkAdapterTest {
    private boolean deleteEnabled;

    // The bookmark list the bookmark screen shows: the server rows, then the "add" row and the bookmarks
    // (the current page marked; check boxes while editing). The
    // delete button follows the checks, and checks of bookmarks no longer listed are dropped.
    @Test
    public void listsRowsAndFollowsChecks() {
        Context context = RuntimeEnvironment.getApplication();
        // first carries 5, the same as the adapter's fourth argument, and that match is why its
        // row is the activated one below.
        ReadingProgress first = new ReadingProgress("Bookmark 1", "c1.xhtml", 5, 12.9, 1L);
        ReadingProgress second = new ReadingProgress("Bookmark 2", "c2.xhtml", 9, 50, 2L);
        BookmarkAdapter adapter = new BookmarkAdapter(context, new BookmarkAdapter.Callback() {
            public void enableDeleteButton() {
                deleteEnabled = true;
            }

            public void disableDeleteButton() {
                deleteEnabled = false;
            }

            public boolean isHeaderBusy() {
                return true;
            }
        }, 5, true, true, false, Arrays.asList(first, second));
        FrameLayout parent = new FrameLayout(context);
        assertEquals(3, adapter.getChildrenCount(0));
        // In group 1 the add row comes first, then the two bookmarks in list order.
        assertEquals(3, adapter.getChildrenCount(1));
        View add = adapter.getChildView(1, 0, false, null, parent);
        assertEquals(context.getString(R.string.BOOKMARK_ADD_STICKY), ((TextView) add.findViewById(R.id.bookmarkName)).getText());
        assertFalse(add.isEnabled());

        // Child 1 is the first bookmark, because the add row takes child 0.
        View row = adapter.getChildView(1, 1, false, null, parent);
        assertEquals("Bookmark 1", ((TextView) row.findViewById(R.id.bookmarkName)).getText());
        assertTrue(row.isActivated());
        assertFalse(adapter.getChildView(1, 2, false, null, parent).isActivated());
        ((CheckBox) row.findViewById(R.id.bookmarkCheckBox)).setChecked(true);
        assertTrue(deleteEnabled);
        assertEquals(Collections.singletonList(first), adapter.getCheckedItems());

        // second stays listed but first is gone, so first's check is dropped and, with nothing
        // checked, the delete button is disabled.
        adapter.setItems(Collections.singletonList(second));
        adapter.refreshItems();
        assertTrue(adapter.getCheckedItems().isEmpty());
        assertFalse(deleteEnabled);
    }
}
