package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.file.Files;

import com.talbeza.android.nfbookreader.PhysicalDirection;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.util.epub.PageProgressionDirection;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.books.BookDetailViewActivity;
import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.EpubBook;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadService;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MemoryConfig;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.ZkBookInfo;
import jp.galnorex.kreader.stubs.StoreServer;

/** Jobs 11, 12, 13, 17 and 18: reading a book in PageViewActivity, its preview, and the viewer menu's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestBooks.PipeRead.class, RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class})
public class ReaderJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    // Intents started by the activities in these tests are read back through this application's
    // shadow.
    private final Application app = RuntimeEnvironment.getApplication();

    // job 11: a DRM book bought and downloaded after a sign-in is opened from the purchased list (the
    // book's detail, its read button): its key unwrapped with the key pair the app made, decrypted, shown
    // and turned; opened again, the reader is where it was left
    @Test
    public void purchasedDrmBookOpensFromTheListAndTurns() throws Exception {
        // The shelf database as an existing install leaves it, needed by the purchased list and
        // the download.
        ShelfTests.existingDatabase(app);
        // Block counts for total, free and available space, so a space check on the files
        // directory sees room.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        StoreServer server = StoreServer.start();
        TestBooks.signIn(server);
        // The store serves the DRM copy encrypted with product id "P-1". The key registered below
        // uses the same id.
        server.putBook("b1", "Book One", "s1", 1, 300, Files.readAllBytes(TestBooks.drmBook(TestBooks.novel(tmp.getRoot()), "P-1").toPath()));
        server.putKey("b1", "P-1", TestBooks.CONTENT_KEY);
        server.setPaid("b1");
        StoredBooks.purchase(app, 1L, "b1", "Book One", "Ann");
        PlaybackQueue.enqueueItem(new DownloadItem("b1", BookRecord.ContentKind.BOOK, DownloadItem.Holding.PURCHASE, MemoryConfig.DEFAULT, null), -1, app);
        // Runs the download that the enqueue started, synchronously inside the test.
        Robolectric.buildIntentService(DownloadService.class, Shadows.shadowOf(app).getNextStartedService()).create().handleIntent();

        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();
        ((ExpandableListView) list.findViewById(R.id.BookList)).performItemClick(null, 1, 0);
        Intent detail = Shadows.shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(BookDetailViewActivity.class, detail).setup().get().onReadButtonClicked(null);
        // The read button starts the reader only after asynchronous work, so this waits until an
        // activity has been started.
        TestBooks.idleUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityController<PageViewActivity> reader = TestBooks.open(intent);
        final BookView view = reader.get().getBookView();
        // Three chapters, one page each, starting at page 0.
        assertEquals(3, view.getPageNoManager().getPageCount());
        assertEquals(0, view.getCurrentPageNo());
        // true means the view accepted the move; the page itself loads afterwards.
        assertTrue(view.getNovelView().goNextPage(false));
        TestBooks.idleUntil(() -> view.getCurrentPageNo() == 1 && !TestBooks.isLoading(view));
        assertEquals("OEBPS/text/c2.xhtml", view.getLocation());
        // The reader is destroyed before being reopened with the same intent, so page 1 can only
        // come from the saved place.
        reader.pause().stop().destroy();

        final BookView again = TestBooks.open(intent).get().getBookView();
        assertEquals(1, again.getCurrentPageNo());
        // Resets the playback queue this test filled via enqueueItem.
        PlaybackQueue.resetPlayer(app);
    }

    // job 11: a fixed-layout comic goes right to left, one image per page
    @Test
    public void comicTurnsPage() throws Exception {
        final BookView view = TestBooks.open(TestBooks.intent(app, TestBooks.comic(tmp.getRoot()), "c1")).get().getBookView();
        assertTrue(view.isComic());
        assertEquals(PageProgressionDirection.RIGHT_TO_LEFT, view.getPageProgressionDirection());
        // right to left: the next page lies to the left; the view takes the move once that page is ready
        TestBooks.idleUntil(() -> view.getComicView().goNeighborPage(PhysicalDirection.LEFT, false));
        TestBooks.idleUntil(() -> view.getCurrentPageNo() == 1 && !TestBooks.isLoading(view));
        // Page numbers start at 0, so page 1 is the second image, p2.png.
        assertEquals("OEBPS/p2.png", view.getLocation());
    }

    // job 13: the menu's contents button opens the tab menu on its jump tab; a chapter is chosen
    @Test
    public void contentsJumpToChapter() throws Exception {
        PageViewActivity reader = TestBooks.open(TestBooks.intent(app, TestBooks.novel(tmp.getRoot()), "b2")).get();
        reader.findViewById(R.id.contentsButton).performClick();
        Intent menu = Shadows.shadowOf(app).getNextStartedActivity();
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class, menu).setup().get();
        PageJumpActivity jump = (PageJumpActivity) tabs.getCurrentActivity();
        ListView contents = (ListView) jump.findViewById(R.id.contentsList);
        assertEquals(3, contents.getCount());
        // Position 2 is the third chapter, "Three", in c3.xhtml.
        contents.performItemClick(null, 2, 2);
        final BookView view = reader.getBookView();
        TestBooks.idleUntil(() -> view.getCurrentPageNo() == 2 && !TestBooks.isLoading(view));
        assertEquals("OEBPS/text/c3.xhtml", view.getLocation());
        // Choosing a chapter also closes the tab menu.
        assertTrue(tabs.isFinishing());
        // a place given as an EPUB CFI: the spine item named by its id assertion
        view.openURI("#epubcfi(/6/2[c1]!/4/2)");
        TestBooks.idleUntil(() -> view.getCurrentPageNo() == 0 && !TestBooks.isLoading(view));
        assertEquals("OEBPS/text/c1.xhtml", view.getLocation());
    }

    // job 17: font size (menu -> FontSizeControlActivity), margins (settings list -> MarginControlActivity)
    // reach the book when the reader comes back; the orientation lock keeps the screen as it is
    @Test
    public void viewerSettingsReachTheBook() throws Exception {
        ActivityController<PageViewActivity> reader = TestBooks.open(TestBooks.intent(app, TestBooks.novel(tmp.getRoot()), "b4"));
        PageViewActivity activity = reader.get();
        activity.findViewById(R.id.fontSizeTuningTextArea).performClick();
        FontSizeControlActivity font = Robolectric.buildActivity(FontSizeControlActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) font.findViewById(R.id.fontSizeValue)).setText("150");
        font.onOkButton(null);
        activity.findViewById(R.id.settingsButton).performClick();
        // Item 2 of the settings list is the one that starts MarginControlActivity.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        MarginControlActivity margins = Robolectric.buildActivity(MarginControlActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) margins.findViewById(R.id.marginTopValue)).setText("40");
        margins.onOkButton(null);
        assertTrue(font.isFinishing() && margins.isFinishing());

        // The settings are checked after the reader resumes, which is when they reach the book.
        reader.pause().resume();
        BookEPUB book = (BookEPUB) activity.getBookView().getNovelView().getBook();
        assertEquals(150f, book.getFontSize(), 0f);
        assertEquals(40, book.getMargin().top);
        activity.findViewById(R.id.screenOrientationTextArea).performClick();
        // The test runs in portrait, so the lock keeps portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    // job 18: the book's audio, as the content reports it, plays in the menu's player: pause, seek, close;
    // the track's length and the place reached show as m:ss, ten minutes and more too
    @Test
    public void audioPlaysPausesSeeks() throws Exception {
        PageViewActivity reader = TestBooks.open(TestBooks.intent(app, TestBooks.novel(tmp.getRoot()), "b5")).get();
        BookEPUB book = (BookEPUB) reader.getBookView().getNovelView().getBook();
        Uri audio = Uri.parse(book.createChapterList(book.getEPUBPublication()).get(0).getAbsoluteURI().resolve("../a.mp3").toString());
        // 670000 ms is 670 s: 11:10 as the length and 670 as the seek bar's maximum. Seeks below
        // use 630 s (10:30) and 65 s (1:05, seconds padded to two digits).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, audio), new ShadowMediaPlayer.MediaInfo(670000, 0));
        reader.onMediaPlay(1, audio);
        // Lets the player's posted start run before its controls are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.mediaPlayerMenu).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.pauseButton).getVisibility());
        reader.findViewById(R.id.pauseButton).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.playButton).getVisibility());
        final SeekBar track = (SeekBar) reader.findViewById(R.id.audioTrackBar);
        assertEquals(670, track.getMax());
        assertEquals("11:10", ((TextView) reader.findViewById(R.id.audioTrackTime)).getText().toString());
        // fromUser = true makes this a user's seek. The bar's progress follows asynchronously,
        // hence the wait.
        Shadows.shadowOf(track).getOnSeekBarChangeListener().onProgressChanged(track, 630, true);
        TestBooks.idleUntil(() -> track.getProgress() == 630);
        assertEquals("10:30", ((TextView) reader.findViewById(R.id.currentTime)).getText().toString());
        Shadows.shadowOf(track).getOnSeekBarChangeListener().onProgressChanged(track, 65, true);
        TestBooks.idleUntil(() -> track.getProgress() == 65);
        assertEquals("1:05", ((TextView) reader.findViewById(R.id.currentTime)).getText().toString());
        reader.findViewById(R.id.mediaPlayerMenuCloseButton).performClick();
        assertEquals(View.GONE, reader.findViewById(R.id.mediaPlayerMenu).getVisibility());
    }

    // job 12: the preview opens from the book and loads the store's preview pages named in its detail
    @Test
    public void previewOpensItsUrl() throws Exception {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        new EpubBook("b6").openPreview(null, new JSONObject().put("title", "Test Novel")
                .put("previewUrl", "http://store.test/preview/b6"), detail,
                new ZkBookInfo(new JSONObject().put("product_id", "P-6"), tmp.getRoot()));
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        // The product id comes from the ZkBookInfo's product_id, not from the JSON detail.
        assertEquals("P-6", intent.getStringExtra(PreviousFlipperActivity.EXTRA_PRODUCT_ID));
        PreviousFlipperActivity preview = Robolectric.buildActivity(PreviousFlipperActivity.class, intent).setup().get();
        assertEquals("http://store.test/preview/b6", Shadows.shadowOf((WebView) preview.findViewById(R.id.previewWebView)).getLastLoadedUrl());
    }

    // job 11, error path: a file that is no EPUB gets the open error; its OK closes the reader
    @Test
    public void brokenBookShowsOpenError() throws Exception {
        // An empty file, which is not a ZIP and so not an EPUB.
        PageViewActivity reader = Robolectric.buildActivity(PageViewActivity.class,
                TestBooks.intent(app, tmp.newFile("broken.epub"), "b7")).setup().get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.VIEWER_OPEN_ERROR), Shadows.shadowOf(error).getMessage());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing happens in work the OK click posts, so the looper must run before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(reader.isFinishing());
    }
}
