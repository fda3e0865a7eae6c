package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SqliteBookRepository;

/** Job 5: the adding list lays out its views, then stops listing the other shelves' books (book store SQL ""). */
@RunWith(RobolectricTestRunner.class)
public class AddingBookListJobTest {

    @Test
    public void addingListStopsReadingTheShelves() {
        ShelfTests.existingDatabase(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra(AddingBookListActivity.ADDING_BOOKSHELF_ID, 2L);
        ActivityController<AddingBookListActivity> screen = Robolectric.buildActivity(AddingBookListActivity.class, intent);
        try {
            screen.create();
            fail("books were listed");
        } catch (IllegalArgumentException e) {
            ShelfTests.assertThrownIn(e, AddingBookListActivity.class, "loadBookList");
            ShelfTests.assertThrownIn(e, SqliteBookRepository.class, "getBooksInCategory");
        }
        assertNotNull(screen.get().findViewById(R.id.MultiChangeBookshelfButton));
    }
}
