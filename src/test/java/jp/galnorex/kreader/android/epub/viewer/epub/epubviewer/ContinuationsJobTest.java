package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.SnsShareHelperTest;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContinuationsJobTest {

    /**
     * Each call builds a new activity for "book1" and runs it through setup to resumed, so
     * anything a later call shows must have been kept outside the earlier instance.
     */
    private static ContinuationsPurchaseActivity open(Context context) {
        return Robolectric.buildActivity(ContinuationsPurchaseActivity.class,
                new Intent(context, ContinuationsPurchaseActivity.class).putExtra("seriesBookId", "book1")).setup().get();
    }

    // Jobs 20 and 21: the end-of-book screen, started as PageViewActivity.openContinuations starts it, for a
    // stored book: a tap on the third star of its rating bar is kept and shown when the screen opens anew;
    // its share button hands the chosen app the rating as three filled stars and two empty ones.
    @Test
    public void ratingGivenByTapIsKeptAndShared() throws Exception {
        StoreServer.start();
        Context context = RuntimeEnvironment.getApplication();
        InstalledApp.database(context);
        StoredBooks.purchase(context, 1L, "book1", "Novel", "Ann");
        RatingBar stars = (RatingBar) open(context).findViewById(R.id.ratingBar1);
        // The middle of the third of five stars. A width of 200 gives x = 100, which is inside the
        // third star's span of 80 to 120.
        float x = stars.getWidth() * 2.5f / 5;
        // A down and an up at the same point, with y = 5 inside the bar, make one tap. Both events
        // use time 0.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        // A second, separate screen: the rating of 3 it shows can only come from what the tap on
        // the first one stored.
        ContinuationsPurchaseActivity screen = open(context);
        assertEquals(3f, ((RatingBar) screen.findViewById(R.id.ratingBar1)).getRating(), 0f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.SharePart).getVisibility());

        // The sharing app is installed before the share tap. clickOnItem(0) below then picks the
        // first entry of the dialog that tap opens.
        SnsShareHelperTest.installSharingApp(context);
        ((ViewGroup) screen.findViewById(R.id.SharePart)).getChildAt(0).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("com.twitter.android", started.getComponent().getPackageName());
        // Only the start is fixed (author, then three filled and two empty stars), so the rest of
        // the shared text may change without breaking the test.
        assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ann ★★★☆☆ "));
    }

    /**
     * Returns null while the layout has no rows yet, which is what the wait loops below poll for.
     */
    private static String row(ContinuationsPurchaseActivity screen, int layout, int view) {
        ViewGroup items = (ViewGroup) screen.findViewById(layout);
        return items.getChildCount() == 0 ? null : ((TextView) items.getChildAt(0).findViewById(view)).getText().toString();
    }

    // Job 20: for a book the device holds, the screen lists the series' next volume, which the store
    // answers as unpaid (its price is shown; a tap opens its store page to buy it), and the related
    // items of the other series. Signed in (the login screen), it checks the sign-in with the store
    // (LoginChecker), which accepts it: no session message.
    @Test
    public void endOfBookScreenListsTheUnpaidNextVolumeAndRelatedItems() throws Exception {
        StoreServer server = StoreServer.start();
        TestBooks.signIn(server);
        Context context = RuntimeEnvironment.getApplication();
        InstalledApp.database(context);
        StoredBooks.purchase(context, 1L, "book1", "Book One", "Ann");
        // The content is empty because this test only lists the books and links to them; none is
        // opened.
        server.putBook("book1", "Book One", "s1", 1, 300, new byte[0]);
        server.putBook("book2", "Book Two", "s1", 2, 300, new byte[0]);
        server.putBook("c1", "Other Book", "s2", 1, 500, new byte[0]);
        // Only book1 is paid. book2 stays unpaid, so its row shows the price and a tap leads to
        // the store rather than the reader.
        server.setPaid("book1");
        ContinuationsPurchaseActivity screen = Robolectric.buildActivity(ContinuationsPurchaseActivity.class,
                new Intent(context, ContinuationsPurchaseActivity.class).putExtra("seriesBookId", "book1")).setup().get();
        // The store answers on other threads. The loop idles the main looper between 25 ms sleeps,
        // waiting at most 200 × 25 ms = 5 s for each list.
        for (int i = 0; i < 200 && row(screen, R.id.RelatedItemsLayout, R.id.BookTitle) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        for (int i = 0; i < 200 && row(screen, R.id.ContinuedItemsLayout, R.id.BookTitle) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals("Book Two", row(screen, R.id.ContinuedItemsLayout, R.id.BookTitle));
        assertEquals("300", row(screen, R.id.ContinuedItemsLayout, R.id.Price));
        assertEquals("Other Book", row(screen, R.id.RelatedItemsLayout, R.id.BookTitle));
        // the screen's check of the sign-in is the store's session check, after the login screen's own
        java.util.function.LongSupplier checks = () -> server.requests().stream().filter(r -> r.startsWith("GET /epubapi/auth/session/")).count();
        // idleUntil returns after 20 s even if the count never reaches 2. The assert below is what
        // fails then, and it also catches a third check.
        TestBooks.idleUntil(() -> checks.getAsLong() == 2);
        assertEquals(2, checks.getAsLong());
        assertEquals(View.GONE, screen.findViewById(R.id.ErrorMessageView).getVisibility());
        // the next volume is not bought: a tap opens its page in the store
        ((ViewGroup) screen.findViewById(R.id.ContinuedItemsLayout)).getChildAt(0).performClick();
        // The store page URL carries lang=en.
        assertEquals(server.url() + "/store/product/book2?lang=en", Shadows.shadowOf(screen).getNextStartedActivity().getDataString());
    }
}

