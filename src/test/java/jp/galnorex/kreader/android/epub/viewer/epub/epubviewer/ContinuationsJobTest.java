package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RatingBar;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.books.StoredBooks;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RatingDao;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContinuationsJobTest {

    // Job 20: the end-of-book screen, started as PageViewActivity.openContinuations starts it, for a stored
    // book: it shows the series' stored rating, starts loading the next volumes and related items, and
    // offers the share part.
    @Test
    public void endOfBookScreenShowsTheBooksRating() {
        StoreServer.start();
        Context context = RuntimeEnvironment.getApplication();
        InstalledApp.database(context);
        StoredBooks.purchase(context, 1L, "book1", "Novel", "Ann");
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        new RatingDao(db).setRating("book1", 4);
        db.close();
        ContinuationsPurchaseActivity screen = Robolectric.buildActivity(ContinuationsPurchaseActivity.class,
                new Intent(context, ContinuationsPurchaseActivity.class).putExtra("seriesBookId", "book1")).setup().get();
        assertEquals(4f, ((RatingBar) screen.findViewById(R.id.ratingBar1)).getRating(), 0f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.SharePart).getVisibility());
    }
}
