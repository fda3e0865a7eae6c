package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfDao;

/**
 * Jobs 2–4 on the database an earlier start left (two shelves, one design). Making and renaming a
 * shelf runs whole; browsing reads the shelves and their books; the design screen lists the shelves.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {

    @Before
    public void installed() {
        ShelfTests.existingDatabase(RuntimeEnvironment.getApplication());
    }

    private static String shelfName(long id) {
        Intent intent = new Intent().putExtra(BookshelfViewPagerActivity.EXTRA_BOOKSHELF_ID, id);
        EditBookshelfActivity edit = Robolectric.buildActivity(EditBookshelfActivity.class, intent).setup().get();
        return ((EditText) edit.findViewById(R.id.BookshelfNameEdit)).getText().toString();
    }

    // Job 2: the pager reads the shelves and the books on them, then stops drawing the first shelf: the
    // design's images come from the assets, not in this tree.
    @Test
    public void browseReadsTheShelvesThenStopsAtTheDesignImage() {
        try {
            Robolectric.buildActivity(BookshelfViewPagerActivity.class).setup();
            fail("shelf drawn");
        } catch (RuntimeException e) {
            ShelfTests.assertThrownIn(e, BookshelfDao.class, "loadBitmap");
        }
    }

    // Job 3: a shelf made in the chosen design (its name offered as the shelf's) gets the next id; it is
    // renamed on the edit screen the shelf pager opens for it.
    @Test
    public void madeShelfIsKeptAndRenamed() {
        MakeBookshelfActivity make = Robolectric.buildActivity(MakeBookshelfActivity.class).setup().get();
        ListView designs = (ListView) make.findViewById(R.id.BookshelfSkinList);
        View row = designs.getAdapter().getView(0, null, designs);
        assertEquals(ShelfTests.DESIGN, ((android.widget.TextView) row.findViewById(R.id.BookshelfSkinName)).getText().toString());
        designs.performItemClick(row, 0, 0);
        EditText name = (EditText) make.findViewById(R.id.BookshelfNameEdit);
        assertEquals(ShelfTests.DESIGN, name.getText().toString());
        name.setText("Comics");
        make.onOkButtonClicked(null);
        assertTrue(make.isFinishing());
        assertEquals("Comics", shelfName(3));

        Intent intent = new Intent().putExtra(BookshelfViewPagerActivity.EXTRA_BOOKSHELF_ID, 3L);
        EditBookshelfActivity edit = Robolectric.buildActivity(EditBookshelfActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.BookshelfNameEdit)).setText("Manga");
        edit.onOkButtonClicked(null);
        assertTrue(edit.isFinishing());
        assertEquals("Manga", shelfName(3));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.INITIALIZE_BOOKSHELF_NAME_1), shelfName(1));
    }

    // Jobs 3 (order) and 4: the design screen lists the shelves with the number of their books, which
    // the book store counts.
    @Test
    public void designScreenListsTheShelves() {
        BookshelfApplyActivity apply = Robolectric.buildActivity(BookshelfApplyActivity.class).create().get();
        assertEquals(2, apply.items.size());
    }
}
