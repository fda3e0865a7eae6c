package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookmarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookSelectionTest {

    // Multi-select on the purchased list: a tap toggles a book, "select all" takes every shelf's
    // books, books taken off the list leave the selection.
    @Test
    public void selectionFollowsTapsSelectAllAndRemoval() {
        BookListAdapter2 adapter = new BookListAdapter2(RuntimeEnvironment.getApplication());
        BookFileInfo a = new BookmarkItem("a"), b = new BookmarkItem("b"), c = new BookmarkItem("c");
        adapter.addGroup(1L, "shelf 1", Arrays.asList(a, b));
        adapter.addGroup(2L, "shelf 2", Arrays.asList(c));
        // Toggling b twice leaves it unselected, so only a remains.
        adapter.toggle(b);
        adapter.toggle(a);
        adapter.toggle(b);
        assertEquals(Arrays.asList(a), adapter.getSelection());
        // Select all spans both shelves: 2 books plus 1 gives 3.
        adapter.selectAll(true);
        assertEquals(3, adapter.getSelectedBooks().size());
        // Excluding c leaves a and b in shelf order.
        adapter.excludeBooks(Arrays.asList(c));
        assertEquals(Arrays.asList(a, b), adapter.getSelectedBooks());
    }
}
