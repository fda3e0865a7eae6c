package jp.galnorex.kreader.android.epub.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookView;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.Bookshelf;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadService;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MemoryConfig;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PageViewActivity;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;
import jp.galnorex.kreader.stubs.StoreServer;

/**
 * Jobs 2–4 on the database an earlier start left (two shelves in the bundled design): the pager shows
 * each shelf in its design with its books; shelves are made, renamed and reordered on the shelf list
 * (BookshelfApplyActivity); a design picked on the pager is applied to the chosen shelves.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installed() {
        // Every test starts from the database an earlier start left: two shelves in the bundled
        // design.
        ShelfTests.existingDatabase(app);
    }

    // The shelf list (BookshelfApplyActivity, a BookshelfListActivity): names and book counts of the shelves.
    static ActivityController<BookshelfApplyActivity> shelfList(Intent intent) {
        // A null intent gives the plain list; a design intent gives the list for applying that
        // design.
        return Robolectric.buildActivity(BookshelfApplyActivity.class, intent).setup();
    }

    static View row(BookshelfApplyActivity list, int position) {
        ListView view = list.getListView();
        // A null convertView builds a fresh row, so it shows the adapter's current data rather
        // than a drawn row.
        return view.getAdapter().getView(position, null, view);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // The titles on each page of the pager, page by page; each page is a shelf drawn in its design.
    static List<List<String>> pages(BookshelfViewPagerActivity pager) {
        // The frame's first child's first child holds one Bookshelf per page. Only BookView
        // children count, so any other child of a shelf is skipped.
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) pager.findViewById(R.id.BookshelfPagerFrame)).getChildAt(0)).getChildAt(0);
        List<List<String>> titles = new ArrayList<List<String>>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            Bookshelf shelf = (Bookshelf) pages.getChildAt(i);
            List<String> books = new ArrayList<String>();
            for (int j = 0; j < shelf.getChildCount(); j++) {
                if (shelf.getChildAt(j) instanceof BookView) {
                    books.add(((BookView) shelf.getChildAt(j)).getItem().getTitle());
                }
            }
            titles.add(books);
        }
        return titles;
    }

    // A finger's tap on a book of the pager: down and up on its place, as the shelf hands them on.
    private static void tap(BookshelfViewPagerActivity pager, int page) {
        // Child 1 of the shelf is taken as the first book. The tap lands at its centre in shelf
        // coordinates, with down at 0 ms and up at 50 ms, both dispatched to the shelf.
        ViewGroup shelf = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) pager.findViewById(R.id.BookshelfPagerFrame)).getChildAt(0)).getChildAt(0)).getChildAt(page);
        View book = shelf.getChildAt(1);
        float x = book.getLeft() + book.getWidth() / 2f, y = book.getTop() + book.getHeight() / 2f;
        shelf.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shelf.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // Job 2: the pager shows both shelves, each with its books; a tap on the downloaded book opens it in
    // the reader, a tap on the book not downloaded tells it cannot be opened; the menu button opens the
    // drawer; for a signed-in user the refresh (RefreshTokenTask) asks the stand-in for the delivered
    // designs (DatabaseSyncTask), then for the user's shelves (BookshelfLoader).
    @Test
    public void browseShowsEachShelfWithItsBooksAndRefreshes() throws Exception {
        StoreServer server = StoreServer.start();
        StoredBooks.purchase(app, 1L, "b1", "Apple", "Ann");
        StoredBooks.purchase(app, 2L, "b2", "Zebra", "Bob");
        TestBooks.signIn(server);
        // The files directory is registered with 100000 blocks, of which 50000 are free and
        // available.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        // The novel wrapped as a DRM book with key id "P-1". The server serves it and that key,
        // and marks it paid.
        File drm = TestBooks.drmBook(TestBooks.novel(tmp.getRoot()), "P-1");
        server.putBook("b1", "Apple", "s1", 1, 300, Files.readAllBytes(drm.toPath()));
        server.putKey("b1", "P-1", TestBooks.CONTENT_KEY);
        server.setPaid("b1");
        PlaybackQueue.enqueueItem(new DownloadItem("b1", BookRecord.ContentKind.BOOK, DownloadItem.Holding.PURCHASE, MemoryConfig.DEFAULT, null), -1, app);
        // Runs the download service on the intent the enqueue started, synchronously on the test
        // thread.
        Robolectric.buildIntentService(DownloadService.class, Shadows.shadowOf(app).getNextStartedService()).create().handleIntent();
        PlaybackQueue.resetPlayer(app);
        BookshelfViewPagerActivity pager = Robolectric.buildActivity(BookshelfViewPagerActivity.class).setup().get();
        // Page 0 is shelf 1 with Apple, and page 1 is shelf 2 with Zebra.
        assertEquals(Arrays.asList(Arrays.asList("Apple"), Arrays.asList("Zebra")), pages(pager));

        // Page 0's book, b1, is downloaded, so the reader opens its book_b1 file.
        tap(pager, 0);
        TestBooks.idleUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent reader = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PageViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(new File(app.getExternalFilesDir(null), "book_b1/book_b1.epub").getPath(), reader.getData().getPath());
        // Page 1's book, b2, was never downloaded, so the message is BOOK_1 with an empty
        // argument.
        tap(pager, 1);
        assertEquals(app.getString(R.string.BOOK_1, ""), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        pager.findViewById(R.id.MenuOpenButton).performClick();
        assertTrue(pager.getDrawerLayout().isDrawerOpen(Gravity.START));
        pager.onRefreshButtonClicked(null);
        // The list request is the last one expected, so waiting for it covers both requests.
        TestBooks.idleUntil(() -> server.requests().toString().contains("GET /epubapi/my/bookshelf/list"));
        String requests = server.requests().toString();
        assertTrue(requests, requests.indexOf("GET /epubapi/my/bookshelf/delivery") < requests.indexOf("GET /epubapi/my/bookshelf/list"));
        // indexOf gives -1 for a missing request, which would pass the order check above. This
        // check makes sure the request was sent.
        assertTrue(requests, requests.contains("GET /epubapi/my/bookshelf/delivery"));
    }

    // Job 3: a shelf made in the chosen design (its name offered as the shelf's) is listed last; the
    // list's edit button opens it on the rename screen, and the new name is listed.
    @Test
    public void madeShelfIsListedAndRenamed() {
        MakeBookshelfActivity make = Robolectric.buildActivity(MakeBookshelfActivity.class).setup().get();
        ListView designs = (ListView) make.findViewById(R.id.BookshelfSkinList);
        // The first design row is the bundled design.
        View design = designs.getAdapter().getView(0, null, designs);
        assertEquals(ShelfTests.DESIGN, text(design, R.id.BookshelfSkinName));
        designs.performItemClick(design, 0, 0);
        EditText name = (EditText) make.findViewById(R.id.BookshelfNameEdit);
        assertEquals(ShelfTests.DESIGN, name.getText().toString());
        name.setText("Comics");
        make.onOkButtonClicked(null);
        assertTrue(make.isFinishing());

        BookshelfApplyActivity list = shelfList(null).get();
        // Two shelves plus the made one, which is listed last at index 2.
        assertEquals(3, list.getListView().getAdapter().getCount());
        View made = row(list, 2);
        assertEquals("Comics", text(made, R.id.BookshelfName));
        // The arguments are (books, places): the new shelf is empty, with the bundled design's 12
        // places.
        assertEquals(list.getString(R.string.BOOKSHELF_LIST_BOOKS_COUNT, 0, 12), text(made, R.id.BookCount));
        // The row's last child holds its buttons; the second is edit.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) made).getChildAt(((ViewGroup) made).getChildCount() - 1);
        buttons.getChildAt(1).performClick();
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        EditBookshelfActivity edit = Robolectric.buildActivity(EditBookshelfActivity.class, intent).setup().get();
        EditText editName = (EditText) edit.findViewById(R.id.BookshelfNameEdit);
        assertEquals("Comics", editName.getText().toString());
        editName.setText("Manga");
        edit.onOkButtonClicked(null);
        assertTrue(edit.isFinishing());
        list = shelfList(null).get();
        // The renamed shelf keeps its position, and the first shelf keeps its default name.
        assertEquals("Manga", text(row(list, 2), R.id.BookshelfName));
        assertEquals(list.getString(R.string.INITIALIZE_BOOKSHELF_NAME_1), text(row(list, 0), R.id.BookshelfName));
    }

    // Job 3 (order): a shelf moved to the top is listed first, and the pager shows it first.
    @Test
    public void movedShelfIsListedAndShownFirst() {
        StoredBooks.purchase(app, 2L, "b2", "Zebra", "Bob");
        // Moved on one list instance. The new instance below shows the saved order.
        shelfList(null).get().moveItem(1, 0);
        BookshelfApplyActivity list = shelfList(null).get();
        assertEquals(app.getString(R.string.INITIALIZE_BOOKSHELF_NAME_2), text(row(list, 0), R.id.BookshelfName));
        assertEquals(app.getString(R.string.INITIALIZE_BOOKSHELF_NAME_1), text(row(list, 1), R.id.BookshelfName));
        BookshelfViewPagerActivity pager = Robolectric.buildActivity(BookshelfViewPagerActivity.class).setup().get();
        // Shelf 2, holding Zebra, is now page 0.
        assertEquals(Arrays.asList("Zebra"), pages(pager).get(0));
    }

    // Job 4: a design picked on the pager opens the shelf list with it; applied to the checked second
    // shelf (four books) it gives the shelf its three places: the book past them leaves the shelf, and
    // the pager draws the shelf in it. Thumbnails switched off stay off when the list opens again.
    @Test
    public void designPickedOnThePagerIsAppliedToTheCheckedShelf() throws Exception {
        // A downloaded design "Wood" with 3 places.
        ShelfTests.downloadedDesign(app, "wood", "Wood", 3);
        StoredBooks.purchase(app, 2L, "b1", "Apple", "Ann");
        StoredBooks.purchase(app, 2L, "b2", "Bear", "Bob");
        StoredBooks.purchase(app, 2L, "b3", "Cat", "Cid");
        StoredBooks.purchase(app, 2L, "b4", "Dog", "Dan");
        BookshelfViewPagerActivity pager = Robolectric.buildActivity(BookshelfViewPagerActivity.class).setup().get();
        // Shelf 2 holds four books before the design is applied.
        assertEquals(4, pages(pager).get(1).size());
        pager.onDesignButtonClicked(null);
        ShadowAlertDialog designs = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picked by its label, so the dialog's item order does not matter.
        designs.clickOnItem(Arrays.asList(designs.getItems()).indexOf("Wood"));
        Intent design = Shadows.shadowOf(pager).getNextStartedActivity();

        ActivityController<BookshelfApplyActivity> controller = shelfList(design);
        BookshelfApplyActivity list = controller.get();
        // Row 1 is the second shelf.
        row(list, 1).findViewById(R.id.checkBox1).performClick();
        list.findViewById(R.id.BookshelfApplyButton).performClick();
        // the task reads the list's shelves again on its own thread: the screen is left alone meanwhile
        for (int i = 0; i < 100 && !list.selections.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Three books in three places. The fourth book no longer fits, so it leaves the shelf.
        assertEquals(list.getString(R.string.BOOKSHELF_LIST_BOOKS_COUNT, 3, 3), text(row(list, 1), R.id.BookCount));
        // The first shelf is untouched: 0 books of 12.
        assertEquals(list.getString(R.string.BOOKSHELF_LIST_BOOKS_COUNT, 0, 12), text(row(list, 0), R.id.BookCount));
        pager = Robolectric.buildActivity(BookshelfViewPagerActivity.class).setup().get();
        assertEquals(3, pages(pager).get(1).size());

        // Thumbnails start switched off, and the hidden-thumbnail icon shows.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.HiddenthumbnailIcon).getVisibility());
        assertEquals(app.getString(R.string.label_thumbnails_off), ((TextView) list.findViewById(R.id.ThumbnailOnButton)).getText().toString());
        list.findViewById(R.id.ThumbnailOnButton).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.HiddenthumbnailIcon).getVisibility());
        // The screen is taken through pause, stop and destroy, as leaving it would. The new list
        // below then shows the kept choice.
        controller.pause().stop().destroy();
        BookshelfApplyActivity again = shelfList(null).get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ThumbnailOffButton).getVisibility());
        assertEquals(app.getString(R.string.label_thumbnails_on), ((TextView) again.findViewById(R.id.ThumbnailOffButton)).getText().toString());
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.HiddenthumbnailIcon).getVisibility());
    }
}
