package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RatingBar;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RatingDao;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ContinuationsJobTest {

    // Job 20: the end-of-book screen, started as PageViewActivity.openContinuations starts it. It shows the
    // series' stored rating, starts loading the next volumes and related items, then stops: the book is
    // looked up through the book store, whose SQL is "", so it is not found (null) at the share part.
    @Test
    public void endOfBookScreenStopsAtTheUnfoundBook() {
        StoreServer.start();
        Context context = RuntimeEnvironment.getApplication();
        InstalledApp.database(context);
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        new RatingDao(db).setRating("book1", 4);
        db.close();
        ActivityController<ContinuationsPurchaseActivity> controller = Robolectric.buildActivity(
                ContinuationsPurchaseActivity.class, new Intent(context, ContinuationsPurchaseActivity.class).putExtra("seriesBookId", "book1"));
        try {
            controller.setup();
            fail("the screen was set up");
        } catch (NullPointerException e) {
            InstalledApp.assertThrownIn(e, ContinuationsPurchaseActivity.class, "onCreate");
        }
        assertEquals(4f, ((RatingBar) controller.get().findViewById(R.id.ratingBar1)).getRating(), 0f);
    }
}
