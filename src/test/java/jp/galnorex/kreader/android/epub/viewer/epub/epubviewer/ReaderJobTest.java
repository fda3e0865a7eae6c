package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.talbeza.android.nfbookreader.PhysicalDirection;
import com.talbeza.util.epub.PageProgressionDirection;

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

import jp.cdjapan.ebook.android.R;

/** Jobs 11, 13, 17 and 18: reading a book in PageViewActivity and the viewer menu's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class, RealTabHost.Tabs.class})
public class ReaderJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    // job 11: a DRM novel is decrypted, shown and turned; the reader reopens it where it was left
    @Test
    public void drmNovelTurnsPageAndKeepsPosition() throws Exception {
        Intent intent = TestBooks.drmIntent(app, TestBooks.novel(tmp.getRoot()), "b1", "P-1");
        ActivityController<PageViewActivity> reader = TestBooks.open(intent);
        final BookView view = reader.get().getBookView();
        assertEquals(3, view.getPageNoManager().getPageCount());
        assertEquals(0, view.getCurrentPageNo());
        assertTrue(view.getNovelView().goNextPage(false));
        TestBooks.idleUntil(() -> view.getCurrentPageNo() == 1 && !TestBooks.isLoading(view));
        assertEquals("OEBPS/text/c2.xhtml", view.getLocation());
        reader.pause().stop().destroy();

        final BookView again = TestBooks.open(intent).get().getBookView();
        assertEquals(1, again.getCurrentPageNo());
    }

    // job 11: a fixed-layout comic goes right to left, one image per page
    @Test
    public void comicTurnsPage() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final BookView view = TestBooks.open(TestBooks.intent(app, TestBooks.comic(tmp.getRoot()), "c1")).get().getBookView();
        assertTrue(view.isComic());
        assertEquals(PageProgressionDirection.RIGHT_TO_LEFT, view.getPageProgressionDirection());
        // right to left: the next page lies to the left; the view takes the move once that page is ready
        TestBooks.idleUntil(() -> view.getComicView().goNeighborPage(PhysicalDirection.LEFT, false));
        System.out.println("PROBE " + view.getCurrentPageNo() + " " + view.getLocation() + " " + TestBooks.isLoading(view) + " " + view.getPageNoManager().getPageCount());
        TestBooks.idleUntil(() -> view.getCurrentPageNo() == 1 && !TestBooks.isLoading(view));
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
        contents.performItemClick(null, 2, 2);
        final BookView view = reader.getBookView();
        TestBooks.idleUntil(() -> view.getCurrentPageNo() == 2 && !TestBooks.isLoading(view));
        assertEquals("OEBPS/text/c3.xhtml", view.getLocation());
        assertTrue(tabs.isFinishing());
    }
}
