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
import org.robolectric.android.controller.ActivityController;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfIndex;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SqliteBookRepository;

/**
 * Jobs 2–4 on the database an earlier start left (two shelves, one design). Making and renaming a
 * shelf runs whole; browsing and the design screen read the shelves, then stop at the book store's
 * first query (SqliteBookRepository, SQL "").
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

    // Job 2: the pager reads the shelves, then the books on the first one from the book store.
    @Test
    public void browseReadsTheShelvesThenStopsAtTheirBooks() {
        try {
            Robolectric.buildActivity(BookshelfViewPagerActivity.class).setup();
            fail("books were read");
        } catch (IllegalArgumentException e) {
            ShelfTests.assertThrownIn(e, BookshelfIndex.class, "collectBooks");
            ShelfTests.assertThrownIn(e, SqliteBookRepository.class, "queryCategory");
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
    // the book store counts (SQL "").
    @Test
    public void designScreenStopsCountingTheShelvesBooks() {
        ActivityController<BookshelfApplyActivity> apply = Robolectric.buildActivity(BookshelfApplyActivity.class);
        try {
            apply.create();
            fail("shelves were listed");
        } catch (IllegalArgumentException e) {
            ShelfTests.assertThrownIn(e, BookshelfApplyActivity.class, "loadBookshelves");
            ShelfTests.assertThrownIn(e, SqliteBookRepository.class, "countInCategory");
        }
    }
}
