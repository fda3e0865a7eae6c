package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListAdapter2;

/**
 * Job 5: the adding list shows the other shelves' books and a tap picks one; adding it is refused while
 * the shelf's design has no pages (the design's page file comes from the assets, not in this tree).
 */
@RunWith(RobolectricTestRunner.class)
public class AddingBookListJobTest {

    @Test
    public void otherShelvesBooksAreListedAndPicked() {
        Application app = RuntimeEnvironment.getApplication();
        ShelfTests.existingDatabase(app);
        StoredBooks.purchase(app, 1L, "b1", "Zebra", "Ann");
        Intent intent = new Intent().putExtra(AddingBookListActivity.ADDING_BOOKSHELF_ID, 2L);
        AddingBookListActivity screen = Robolectric.buildActivity(AddingBookListActivity.class, intent).setup().get();
        BookListAdapter2 adapter = screen.getBookAdapter();
        assertEquals("Zebra", adapter.getChild(0, 0).getTitle());

        ((ExpandableListView) screen.findViewById(R.id.BookList)).performItemClick(null, 1, 0);
        assertEquals("b1", adapter.getSelection().get(0).getKey());
        screen.onMultiChangeBookshelfButton(null);
        assertEquals(app.getString(R.string.ERROR_BOOKSHELF_MOVE, 1, 0),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
