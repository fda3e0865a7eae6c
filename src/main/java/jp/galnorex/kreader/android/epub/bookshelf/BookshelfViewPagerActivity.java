package jp.galnorex.kreader.android.epub.bookshelf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.Bookshelf;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfIndex;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.ViewPagerLayout;
import jp.galnorex.kreader.android.epub.books.AddingBookListActivity;
import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.books.NonDrmBookListActivity;
import jp.galnorex.kreader.android.epub.books.SubscriptionBookListActivity;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.cdjapan.ebook.android.R;

/**
 * The main screen: the bookshelves, one page each, in their designs.
 */
public class BookshelfViewPagerActivity extends BookshelfDesignBaseActivity implements Bookshelf.ItemCallback {
    public static final String EXTRA_BOOKSHELF_ID = "bookshelfId";

    private final BookshelfIndex index = new BookshelfIndex();
    private ViewPager pager;
    /**
     * Both stay 0 until the first layout, and the pager is not filled before both are known.
     */
    private int width;
    private int height;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.bookshelf_view_pager);
        ViewPagerLayout layout = new ViewPagerLayout(this);
        pager = new ViewPager(this);
        layout.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) findViewById(R.id.BookshelfPagerFrame)).addView(layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initDrawer(R.id.drawer_layout, R.id.drawermenu, R.id.MenuOpenButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        attachDrawerMenu();
        // Cleared because this resume reads and draws the shelves again with any new design.
        designChanged = false;
        // The shelves are read on every resume, so changes made on other screens show on return.
        index.loadBooks(this, shelfDao, skinDao);
        showShelves();
    }

    /** The page area got its size: the shelves are laid out for it. */
    public void onLayoutChanged(int left, int top, int right, int bottom) {
        // Only a real size change lays out again. The same size reported twice does nothing.
        if (right - left != width || bottom - top != height) {
            width = right - left;
            height = bottom - top;
            showShelves();
        }
    }

    private void showShelves() {
        // Before the first layout there is no size to fit shelves to. onLayoutChanged calls this
        // again once there is.
        if (width == 0 || height == 0) {
            return;
        }
        // The shown page is kept across the new adapter, clamped to the new count. For example,
        // page 4 with 3 shelves becomes page 2, and with no shelves it becomes 0.
        int current = pager.getCurrentItem();
        // A new adapter each time makes every page be built again with the current size and data.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return index.size();
            }

            public Object instantiateItem(ViewGroup container, int position) {
                // A shelf view is built each time a page is made, and destroyItem removes it
                // again. Only the pages the pager keeps hold a view.
                Bookshelf shelf = new Bookshelf(BookshelfViewPagerActivity.this, index.getBook(position),
                        index.collectBooks(position, bookDao, BookshelfViewPagerActivity.this), BookshelfViewPagerActivity.this);
                container.addView(shelf);
                shelf.layoutShelf(width, height);
                return shelf;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public boolean isViewFromObject(View view, Object object) {
                // The object instantiateItem returns is the page view itself.
                return view == object;
            }
        });
        pager.setCurrentItem(Math.min(current, Math.max(0, index.size() - 1)));
    }

    @Override
    public void onItemSelected(BookEntry item) {
        try {
            // When opening throws DownloadException2, the book list is asked to reload and no
            // error is shown here.
            item.open(bookDao, this, false);
        } catch (DownloadException2 e) {
            BookListActivity.requestReload();
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    private long currentBookshelfId() {
        // Returns -1 when there are no shelves. The screens started with it then get -1 as the
        // shelf id.
        return index.size() > 0 ? index.getBookId(pager.getCurrentItem()) : -1L;
    }

    public void onRefreshButtonClicked(View view) {
        refreshBookshelves();
    }

    public void onBookListButtonClicked(View view) {
        open(BookListActivity.class);
    }

    public void onSubscriptionButtonClicked(View view) {
        open(SubscriptionBookListActivity.class);
    }

    public void onNonDrmButtonClicked(View view) {
        open(NonDrmBookListActivity.class);
    }

    public void onMakeBookshelfButtonClicked(View view) {
        open(MakeBookshelfActivity.class);
    }

    public void onPreferenceButtonClicked(View view) {
        open(ApplicationPreferenceActivity.class);
    }

    public void onTransportButtonClicked(View view) {
        open(BookshelfSetTransportActivity.class);
    }

    public void onEditBookshelfButtonClicked(View view) {
        startActivity(new Intent(this, EditBookshelfActivity.class).putExtra(EXTRA_BOOKSHELF_ID, currentBookshelfId()));
    }

    /** Adds books to the shelf on screen. */
    public void onAddBooksButtonClicked(View view) {
        startActivity(new Intent(this, AddingBookListActivity.class)
                .putExtra(AddingBookListActivity.ADDING_BOOKSHELF_ID, currentBookshelfId()));
    }

    /** Picks a design, then the shelves it goes to. */
    public void onDesignButtonClicked(View view) {
        // The names are built in the same order as designs, so the index picked in the dialog
        // indexes designs directly.
        final EpubDatabase.BookRow[] designs = skinDao.loadAll();
        String[] names = new String[designs.length];
        for (int i = 0; i < designs.length; i++) {
            names[i] = designs[i].title;
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // the extra BookshelfApplyActivity reads the design from
                startActivity(new Intent(BookshelfViewPagerActivity.this, BookshelfApplyActivity.class).putExtra(
                        SubstringDecryptor.substring(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.h, "sjkmMa"),
                        designs[which].bookId));
            }
        }).show();
    }
}
