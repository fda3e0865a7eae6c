package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.books.BookDetailViewActivity;
import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListAdapter2;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordDao;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PageViewActivity;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;
import jp.galnorex.kreader.android.epub.widget.DownloadStatusActivity;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.KeyStorage;
import jp.galnorex.kreader.stubs.StoreServer;

import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 6, 8, 9, 10 (purchased list refresh, storage move, background download, error report) and the download queue's state rules. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private static DownloadItem book(String id) {
        return new DownloadItem(id, BookRecord.ContentKind.BOOK, DownloadItem.Holding.PURCHASE, MemoryConfig.DEFAULT, null);
    }

    /**
     * The queue is static and survives between tests, so it is emptied both before and after each
     * one.
     */
    @Before
    @After
    public void emptyQueue() {
        PlaybackQueue.resetPlayer(app);
    }

    public static StoreServer signedInServer() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // 50000 of 100000 blocks free, so neither the start nor the downloads stop for lack of
        // space.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        ShelfTests.existingDatabase(app);
        StoreServer server = StoreServer.start();
        TestBooks.signIn(server);
        return server;
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 400 times 25 ms (about 10 s). The last idle after the loop runs whatever the final
        // step posted to the main looper.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    // Book One, a DRM novel the server holds, paid, under product id P-1 with its plain content key; its file.
    public static File paidDrmBook(StoreServer server, File dir) throws Exception {
        File drm = TestBooks.drmBook(TestBooks.novel(dir), "P-1");
        server.putBook("b1", "Book One", "s1", 1, 300, Files.readAllBytes(drm.toPath()));
        server.putKey("b1", "P-1", TestBooks.CONTENT_KEY);
        server.setPaid("b1");
        return drm;
    }

    private static BookDetailViewActivity detail(String bookId) {
        return Robolectric.buildActivity(BookDetailViewActivity.class,
                new Intent().putExtra(BookDetailViewActivity.EXTRA_BOOK_KEY, bookId)).setup().get();
    }

    // The detail screen's Read (3) or Download (4) button.
    private static View button(BookDetailViewActivity detail, int index) {
        // Relies on the order of the children in the title's parent: Read at 3, Download at 4.
        // Reordering the layout breaks every caller.
        return ((ViewGroup) detail.findViewById(R.id.BookDetailTitle).getParent()).getChildAt(index);
    }

    // The book's detail screen: Read pressed before the download says the book cannot be opened; then its
    // download button runs the download service.
    public static BookDetailViewActivity downloaded(String bookId) {
        Application app = RuntimeEnvironment.getApplication();
        BookDetailViewActivity detail = detail(bookId);
        button(detail, 3).performClick();
        // BOOK_1 is formatted with an empty argument.
        assertEquals(app.getString(R.string.BOOK_1, ""), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        button(detail, 4).performClick();
        // Builds the service from the intent the download button started and runs it synchronously
        // via handleIntent.
        Robolectric.buildIntentService(DownloadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        return detail;
    }

    // Jobs 6 and 9: the purchased list's refresh lists the book the server holds as paid (not the unpaid
    // one), on no bookshelf; the book's download button queues it and DownloadService fetches its
    // descriptor and its file, and records it as downloaded; its read button, on the same screen, opens the
    // DRM book in the reader and marking it read or unread is offered again.
    @Test
    public void purchasedBookIsListedAndDownloaded() throws Exception {
        StoreServer server = signedInServer();
        File drm = paidDrmBook(server, tmp.getRoot());
        server.putBook("b2", "Book Two", "s1", 2, 300, "EPUB".getBytes("UTF-8"));
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();
        list.onRefreshButtonClicked(null);
        final BookListAdapter2 adapter = list.getBookAdapter();
        // The third group, index 2, is the one for books on no bookshelf.
        waitFor(() -> adapter.getGroupCount() == 3);
        assertEquals(app.getString(R.string.BOOK_LIST_NO_BOOKSHELF), adapter.getGroup(2).name);
        // Only b1 is listed; b2 was never set as paid.
        assertEquals(1, adapter.getChildrenCount(2));
        assertEquals("Book One", ((BookFileInfo) adapter.getChild(2, 0)).getTitle());

        BookDetailViewActivity detail = downloaded("b1");
        List<String> requests = server.requests();
        // The licence is requested before the content, and both are the last requests sent.
        assertEquals(Arrays.asList("POST /epubapi/my/book/b1/license", "GET /epubapi/my/book/b1/content"),
                requests.subList(requests.size() - 2, requests.size()));
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        assertTrue(DownloadStatus.isDone(new RecordDao(db).findByKey("b1").getState()));
        // Closed here so the reads below don't hold a second open connection.
        db.close();
        // Nothing is left running once the download has completed.
        assertNull(PlaybackQueue.getCurrent());

        // the reader is given the book's file in its folder with its key, which the store wrapped for the
        // key pair the app made at sign-in, as ReaderJobTest opens a DRM book
        Intent reader = read(detail);
        assertEquals(new File(app.getExternalFilesDir(null), "book_b1/book_b1.epub").getPath(), reader.getData().getPath());
        assertTrue(Arrays.equals(Files.readAllBytes(drm.toPath()), Files.readAllBytes(new File(reader.getData().getPath()).toPath())));
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, KeyStorage.loadPrivateKey(app));
        // The key in the intent is RSA-encrypted for the sign-in key pair, so the private key
        // recovers the plain content key.
        assertTrue(Arrays.equals(TestBooks.CONTENT_KEY, cipher.doFinal(Base64.decode(reader.getStringExtra(PageViewActivity.EXTRA_ZK_KEY), Base64.DEFAULT))));
        assertEquals("P-1", reader.getStringExtra(PageViewActivity.EXTRA_PRODUCT_ID));
        assertTrue(detail.findViewById(R.id.ReadingStateDoneButton).isEnabled());
    }

    public static Intent read(BookDetailViewActivity detail) throws InterruptedException {
        button(detail, 3).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String moved(BookDetailViewActivity detail, int button) throws InterruptedException {
        ShadowAlertDialog.reset();
        detail.findViewById(button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // Job 8: the detail's storage buttons follow the book: a download that ends while it is open puts the book
    // in the external files folder, and the move to the device is offered; moved to the device, it opens from
    // there, its descriptor found beside its folder, and the move to the SD card is offered; moved to the
    // chosen SD card folder (shaped as a device's), it opens from there and only the move to the device is
    // offered, also by a detail opened anew.
    @Test
    public void downloadedBookMovedToTheDeviceOpensThere() throws Exception {
        paidDrmBook(signedInServer(), tmp.getRoot());
        StoredBooks.purchase(app, 1L, "b1", "Book One", "Ann");
        BookDetailViewActivity detail = downloaded("b1");
        // Lets the download's completion reach the open detail screen so its storage buttons
        // update.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, detail.findViewById(R.id.ChangeExternalButton).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ChangeSystemStorageButton).getVisibility());

        assertEquals(app.getString(R.string.CHANGE_INTERNAL_STORAGE), moved(detail, R.id.ChangeSystemStorageButton));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ChangeExternalButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ChangeSystemStorageButton).getVisibility());
        Intent reader = read(detail);
        assertEquals(new File(app.getFilesDir(), "book_b1/book_b1.epub").getPath(), reader.getData().getPath());
        assertEquals("P-1", reader.getStringExtra(PageViewActivity.EXTRA_PRODUCT_ID));

        // Shaped like a device's external files folder for this package.
        File sd = new File(tmp.getRoot(), "sd/Android/data/" + app.getPackageName() + "/files");
        sd.mkdirs();
        ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
        // The "filePath" preference names the chosen SD card folder that the move uses.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("filePath", sd.getPath()).commit();
        assertEquals(app.getString(R.string.CHANGE_EXTERNAL_STORAGE), moved(detail, R.id.ChangeExternalButton));
        // The move runs only after this confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the open screen and a new one must read the book's location back the same way.
        for (BookDetailViewActivity shown : new BookDetailViewActivity[] {detail, detail("b1")}) {
            assertEquals(View.GONE, shown.findViewById(R.id.ChangeExternalButton).getVisibility());
            assertEquals(View.VISIBLE, shown.findViewById(R.id.ChangeSystemStorageButton).getVisibility());
        }
        assertEquals(new File(sd, "book_b1/book_b1.epub").getPath(), read(detail).getData().getPath());
    }

    // Jobs 10 and 20: a book the device holds but the server has not been paid for answers unpaid (402):
    // the download fails with a server error, which is reported; the status screen lists it and its
    // report button sends the report again.
    @Test
    public void unpaidBookFailsAndIsReported() throws Exception {
        StoreServer server = signedInServer();
        server.putBook("b2", "Book Two", "s1", 2, 300, "EPUB".getBytes("UTF-8"));
        StoredBooks.purchase(app, 1L, "b2", "Book Two", "Ann");
        DownloadItem item = book("b2");
        // -1 appends the item at the end of the queue.
        PlaybackQueue.enqueueItem(item, -1, app);
        Robolectric.buildIntentService(DownloadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        waitFor(() -> !server.reports().isEmpty());
        assertEquals(DownloadRequest.SERVER_ERROR, item.getRequest());
        // The report holds status 402, the book id and its kind as URL-encoded, tab-separated
        // fields.
        assertEquals(Arrays.asList("402%09b2%09BOOK%09INTERNAL"), server.reports());

        DownloadStatusActivity screen = Robolectric.buildActivity(DownloadStatusActivity.class).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.downloadStatusList);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // On the status row's dialog, the negative button is the one that resends the report.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.reports().size() == 2);
        // The resent report must match the first exactly.
        assertEquals(server.reports().get(0), server.reports().get(1));
    }

    // A second book waits, the same book is not queued twice, index 0 puts a book first.
    @Test
    public void booksWaitInOrderWithoutDuplicates() {
        DownloadItem a = book("a"), b = book("b"), c = book("c");
        PlaybackQueue.enqueueItem(a, -1, app);
        PlaybackQueue.enqueueItem(b, -1, app);
        // A new item with an id already queued is dropped, even though it is a different object.
        PlaybackQueue.enqueueItem(book("b"), -1, app);
        PlaybackQueue.enqueueItem(book("a"), -1, app);
        // Index 0 puts c before b, but never displaces the running a.
        PlaybackQueue.enqueueItem(c, 0, app);
        assertSame(a, PlaybackQueue.getCurrent());
        // getQueue lists only the waiting items, not the current one.
        assertEquals(Arrays.asList(c, b), PlaybackQueue.getQueue());
    }

    // A completed download starts the next; a failure ends the waiting ones with the same result.
    @Test
    public void failureEndsRunningAndWaitingDownloads() {
        DownloadItem a = book("a"), b = book("b"), c = book("c");
        for (DownloadItem item : Arrays.asList(a, b, c)) {
            PlaybackQueue.enqueueItem(item, -1, app);
        }
        PlaybackQueue.notifyCompleted("a", app);
        assertSame(b, PlaybackQueue.getCurrent());
        // A failure with a null id ends the running b and the waiting c; a, already completed,
        // keeps no error.
        PlaybackQueue.notifyResult(DownloadRequest.NETWORK_ERROR, null, app);
        assertNull(PlaybackQueue.getCurrent());
        // getAllItems still lists finished and failed items, in the order they were queued.
        assertEquals(Arrays.asList(a, b, c), PlaybackQueue.getAllItems());
        assertNull(a.getError());
        // The error is the result's name.
        assertEquals("NETWORK_ERROR", c.getError());
    }

    // Cancelling the running download keeps it pending until the service gives it up; then the next starts.
    @Test
    public void cancelledRunningDownloadIsPendingUntilServiceEnds() {
        DownloadItem a = book("a"), b = book("b");
        PlaybackQueue.enqueueItem(a, -1, app);
        PlaybackQueue.enqueueItem(b, -1, app);
        // Removing the running item only marks it pending; the service must still give it up.
        PlaybackQueue.removeFromQueue("a", BookRecord.ContentKind.BOOK, app);
        assertSame(a, PlaybackQueue.getPendingItem());
        // Only after the service defers it is the pending slot freed and the next item started.
        PlaybackQueue.notifyDeferred("a", app);
        assertNull(PlaybackQueue.getPendingItem());
        assertSame(b, PlaybackQueue.getCurrent());
    }
}
