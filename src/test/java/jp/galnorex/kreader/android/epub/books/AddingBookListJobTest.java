package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.BookshelfApplyActivity;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListAdapter2;

/**
 * Job 5: the adding list shows the other shelves' books, then the purchases on no shelf; the one picked
 * is added to the shelf, whose design has places for it, and the shelf list counts it there.
 */
@RunWith(RobolectricTestRunner.class)
public class AddingBookListJobTest {

    @Test
    public void pickedBookIsAddedToTheShelf() {
        Application app = RuntimeEnvironment.getApplication();
        ShelfTests.existingDatabase(app);
        // b1 is on shelf 1 and b2 on none (0), so Zebra comes before Apple despite the titles.
        StoredBooks.purchase(app, 1L, "b1", "Zebra", "Ann");
        StoredBooks.purchase(app, 0L, "b2", "Apple", "Bob");
        // The books are added to shelf 2.
        Intent intent = new Intent().putExtra(AddingBookListActivity.ADDING_BOOKSHELF_ID, 2L);
        AddingBookListActivity screen = Robolectric.buildActivity(AddingBookListActivity.class, intent).setup().get();
        BookListAdapter2 adapter = screen.getBookAdapter();
        assertEquals("Zebra", adapter.getChild(0, 0).getTitle());
        assertEquals("Apple", adapter.getChild(0, 1).getTitle());

        ((ExpandableListView) screen.findViewById(R.id.BookList)).performItemClick(null, 2, 0);
        assertEquals("b2", adapter.getSelection().get(0).getKey());
        screen.findViewById(R.id.MultiChangeBookshelfButton).performClick();
        // Adding closes the screen.
        assertTrue(screen.isFinishing());
        BookshelfApplyActivity list = Robolectric.buildActivity(BookshelfApplyActivity.class).setup().get();
        // Each of the two shelves listed holds one book of its design's 12 places.
        assertEquals(app.getString(R.string.BOOKSHELF_LIST_BOOKS_COUNT, 1, 12), count(list, 0));
        assertEquals(app.getString(R.string.BOOKSHELF_LIST_BOOKS_COUNT, 1, 12), count(list, 1));
    }

    private static String count(BookshelfApplyActivity list, int position) {
        View row = list.getListView().getAdapter().getView(position, null, list.getListView());
        return ((TextView) row.findViewById(R.id.BookCount)).getText().toString();
    }
}
