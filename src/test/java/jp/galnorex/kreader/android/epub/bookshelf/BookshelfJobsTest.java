package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfDao;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;

/**
 * Jobs 2–4 on the database an earlier start left (two shelves, one design). The shelf list (the design
 * screen) lists the shelves; making and renaming a shelf runs whole; the pager stops drawing a shelf
 * (design images are assets, not in this tree); ordering and applying stop at BookshelfApplyActivity's
 * extras and map key under runtime keys, still "".
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {

    @Before
    public void installed() {
        ShelfTests.existingDatabase(RuntimeEnvironment.getApplication());
    }

    // The shelf list (BookshelfApplyActivity, a BookshelfListActivity): names and book counts of the shelves.
    private static BookshelfApplyActivity shelfList() {
        return Robolectric.buildActivity(BookshelfApplyActivity.class).create().start().resume().get();
    }

    private static View row(BookshelfApplyActivity list, int position) {
        ListView view = list.getListView();
        return view.getAdapter().getView(position, null, view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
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

    // Job 3: a shelf made in the chosen design (its name offered as the shelf's) is listed last; the
    // list's edit button opens it on the rename screen, and the new name is listed.
    @Test
    public void madeShelfIsListedAndRenamed() {
        MakeBookshelfActivity make = Robolectric.buildActivity(MakeBookshelfActivity.class).setup().get();
        ListView designs = (ListView) make.findViewById(R.id.BookshelfSkinList);
        View design = designs.getAdapter().getView(0, null, designs);
        assertEquals(ShelfTests.DESIGN, text(design, R.id.BookshelfSkinName));
        designs.performItemClick(design, 0, 0);
        EditText name = (EditText) make.findViewById(R.id.BookshelfNameEdit);
        assertEquals(ShelfTests.DESIGN, name.getText().toString());
        name.setText("Comics");
        make.onOkButtonClicked(null);
        assertTrue(make.isFinishing());

        BookshelfApplyActivity list = shelfList();
        assertEquals(3, list.getListView().getAdapter().getCount());
        View made = row(list, 2);
        assertEquals("Comics", text(made, R.id.BookshelfName));
        assertEquals(list.getString(R.string.BOOKSHELF_LIST_BOOKS_COUNT, 0, 12), text(made, R.id.BookCount));
        ViewGroup buttons = (ViewGroup) ((ViewGroup) made).getChildAt(((ViewGroup) made).getChildCount() - 1);
        buttons.getChildAt(1).performClick();
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        EditBookshelfActivity edit = Robolectric.buildActivity(EditBookshelfActivity.class, intent).setup().get();
        EditText editName = (EditText) edit.findViewById(R.id.BookshelfNameEdit);
        assertEquals("Comics", editName.getText().toString());
        editName.setText("Manga");
        edit.onOkButtonClicked(null);
        assertTrue(edit.isFinishing());
        list = shelfList();
        assertEquals("Manga", text(row(list, 2), R.id.BookshelfName));
        assertEquals(list.getString(R.string.INITIALIZE_BOOKSHELF_NAME_1), text(row(list, 0), R.id.BookshelfName));
    }

    // Job 3 (order): moving a shelf saves the new order, which reads each row's id under a runtime key ("").
    @Test
    public void movingAShelfStopsReadingItsId() {
        BookshelfApplyActivity list = shelfList();
        try {
            list.moveItem(1, 0);
            fail("order saved");
        } catch (NullPointerException e) {
            ShelfTests.assertThrownIn(e, BookshelfApplyActivity.class, "saveBookshelfOrder");
        }
    }

    // Job 4: a design picked on the pager opens the design screen with it; the screen stops taking the
    // design for a shelf link: both extras are read under runtime keys, "" (BookshelfApplyActivity:127, 136).
    @Test
    public void designPickedOnThePagerStopsAtTheDesignScreensExtras() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        new EpubDatabase(db).insertRecord("wood", "Wood", "1", 12, 2, 1, null);
        BookshelfViewPagerActivity pager = Robolectric.buildActivity(BookshelfViewPagerActivity.class).create().start().resume().get();
        pager.onDesignButtonClicked(null);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent design = Shadows.shadowOf(pager).getNextStartedActivity();
        assertEquals(BookshelfApplyActivity.class.getName(), design.getComponent().getClassName());
        try {
            Robolectric.buildActivity(BookshelfApplyActivity.class, design).create();
            fail("design screen opened");
        } catch (NullPointerException e) {
            ShelfTests.assertThrownIn(e, BookshelfApplyActivity.class, "onCreate");
        }
    }
}
