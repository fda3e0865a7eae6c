package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfIndex;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.ViewPagerLayout;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;

/**
 * Jobs 2–4: each shelf screen lays out its views, then stops at its first query, whose table and
 * columns decode to "" (EpubStore / EpubDatabase).
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {

    @Before
    public void installed() {
        ShelfTests.existingDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void browseStopsReadingTheShelves() {
        ActivityController<BookshelfViewPagerActivity> screen = Robolectric.buildActivity(BookshelfViewPagerActivity.class).create();
        ViewGroup frame = (ViewGroup) screen.get().findViewById(R.id.BookshelfPagerFrame);
        assertTrue(frame.getChildAt(0) instanceof ViewPagerLayout);
        try {
            screen.start().postCreate(null).resume();
            fail("shelves were read");
        } catch (IllegalStateException e) {
            ShelfTests.assertThrownIn(e, BookshelfIndex.class, "loadBooks");
            ShelfTests.assertThrownIn(e, EpubStore.class, "queryAll");
        }
    }

    @Test
    public void makeAndRenameStopAtTheirQueries() {
        ActivityController<MakeBookshelfActivity> make = Robolectric.buildActivity(MakeBookshelfActivity.class);
        try {
            make.create();
            fail("designs were read");
        } catch (IllegalStateException e) {
            ShelfTests.assertThrownIn(e, EpubDatabase.class, "loadAll");
        }
        assertNotNull(make.get().findViewById(R.id.BookshelfNameEdit));

        Intent intent = new Intent().putExtra(BookshelfViewPagerActivity.EXTRA_BOOKSHELF_ID, 1L);
        ActivityController<EditBookshelfActivity> edit = Robolectric.buildActivity(EditBookshelfActivity.class, intent);
        try {
            edit.create();
            fail("the name was read");
        } catch (IllegalArgumentException e) {
            ShelfTests.assertThrownIn(e, EpubStore.class, "getNameById");
        }
        assertNotNull(edit.get().findViewById(R.id.BookshelfNameEdit));
    }

    @Test
    public void designScreenStopsListingTheShelves() {
        ActivityController<BookshelfApplyActivity> apply = Robolectric.buildActivity(BookshelfApplyActivity.class);
        try {
            apply.create();
            fail("shelves were listed");
        } catch (IllegalStateException e) {
            ShelfTests.assertThrownIn(e, BookshelfApplyActivity.class, "loadBookshelves");
            ShelfTests.assertThrownIn(e, EpubStore.class, "getEntries");
        }
        assertNotNull(apply.get().findViewById(R.id.BookshelfApplyButton));
    }
}
