package jp.galnorex.kreader.android.epub.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.books.NonDrmBookListActivity;
import jp.galnorex.kreader.android.epub.books.ReservationDownloadSettingsActivity;
import jp.galnorex.kreader.android.epub.bookshelf.ApplicationPreferenceActivity;
import jp.galnorex.kreader.android.epub.bookshelf.BookshelfViewPagerActivity;
import jp.galnorex.kreader.android.epub.mypage.MyPageActivity;
import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.StoreLauncher;
import jp.cdjapan.ebook.android.R;

/**
 * The drawer's menu: one row per screen of the app; the store row opens the store site.
 */
public class DrawerMenuView extends LinearLayout {

    /**
     * LABELS and SCREENS are parallel: entry i of each makes one row, so both must keep the same
     * length and order. A null screen marks the store row.
     */
    private static final int[] LABELS = {
            R.string.DRAWER_MENU_BOOKSHELF, R.string.DRAWER_MENU_BOOK_LIST, R.string.NON_DRM_BOOKLIST_ACTIVITY_TITLE,
            R.string.DRAWER_MENU_DOWNLOAD_STATUS, R.string.DRAWER_MENU_MY_PAGE, R.string.DRAWER_MENU_SAFE_SEARCH,
            R.string.DRAWER_MENU_RESERVATION, R.string.DRAWER_MENU_SETTINGS, R.string.DRAWER_MENU_STORE};

    private static final Class<?>[] SCREENS = {
            BookshelfViewPagerActivity.class, BookListActivity.class, NonDrmBookListActivity.class,
            DownloadStatusActivity.class, MyPageActivity.class, SafeSearchSettingActivity.class,
            ReservationDownloadSettingsActivity.class, ApplicationPreferenceActivity.class, null};

    public DrawerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Activity activity) {
        setOrientation(VERTICAL);
        createMenuItems(activity);
    }

    /** Fills the menu; the row of the screen it is shown on does nothing. */
    public void createMenuItems(final Activity activity) {
        // Old rows are removed first, so calling this again through update does not add
        // duplicates.
        removeAllViews();
        // 16dp in pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < LABELS.length; i++) {
            final Class<?> screen = SCREENS[i];
            TextView row = new TextView(getContext());
            row.setText(LABELS[i]);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The drawer closes before anything else, even when the row leads nowhere.
                    if (activity instanceof KreaderActivity) {
                        ((KreaderActivity) activity).closeDrawerMenu();
                    }
                    if (screen == null) {
                        StoreLauncher.openHome(activity);
                    } else if (!screen.isInstance(activity)) {
                        // CLEAR_TOP brings back an instance already in the task instead of
                        // stacking a new one.
                        activity.startActivity(new Intent(activity, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
            });
            addView(row);
        }
    }

    public void update(Activity activity) {
        createMenuItems(activity);
    }
}
