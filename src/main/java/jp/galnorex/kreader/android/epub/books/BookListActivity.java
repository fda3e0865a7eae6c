package jp.galnorex.kreader.android.epub.books;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListAdapter2;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.BookListTask;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.LoginCheckTask;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PurchaseDownloader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ConnectivityCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.TokenStore;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;
import jp.cdjapan.ebook.android.R;

/**
 * The purchased books, grouped by bookshelf: refresh from the server, sort, select several and remove them.
 */
public class BookListActivity extends KreaderActivity {

    public interface RefreshFinishListener {
        void onFinish();
    }

    /**
     * This is the list in front: onResume sets it and onPause clears it. While it is null,
     * notifyDownloadStateChanged does nothing.
     */
    private static BookListActivity current;
    /**
     * Being static, a reload requested while no list is shown is kept until the next onResume.
     */
    private static boolean reloadRequested;

    public boolean isRefreshing;
    public boolean hasSelection;
    public boolean isOffline;
    public boolean isSorted;
    public boolean hasPendingAction;
    public boolean isSearching;
    public int selectedCount;

    private DatabaseHelper helper;
    private SQLiteDatabase database;
    private EpubDatabase2 bookDao;
    private EpubStore shelfDao;
    private EpubDatabase skinDao;
    private BookListAdapter2 adapter;
    private ExpandableListView listView;
    private boolean selectionMode;

    /** Prepares the statics before a list screen is made. */
    public static void initialize(Context context) {
        reloadRequested = false;
        BookListTask.forceRefresh = !ConnectivityCheck.isConnected(context);
    }

    /** A download started, ended or moved on: the open list shows the new state. */
    public static void notifyDownloadStateChanged() {
        // current is copied to a local first, so an onPause that clears it cannot leave the check
        // and the posted refresh seeing different values.
        final BookListActivity activity = current;
        if (activity != null) {
            // Callers may be on another thread, and the refresh touches views, so the work is
            // posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.refreshBookList();
                }
            });
        }
    }

    /** The list is read again from the database when it is next shown. */
    public static void requestReload() {
        reloadRequested = true;
    }

    public static PurchaseDownloader.DownloadCallback createCallback(final BookListActivity activity) {
        return new PurchaseDownloader.DownloadCallback() {
            public void onError() {
                Toast.makeText(activity, R.string.DOWNLOAD_FAILED_MESSAGE, Toast.LENGTH_SHORT).show();
            }

            public void onProgress() {
            }

            public void onDone() {
                activity.refreshBookList();
            }

            public void onUpdate() {
                activity.refreshBookList();
            }

            public void onQuit() {
            }
        };
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.book_list);
        helper = new DatabaseHelper(getApplicationContext());
        database = helper.getWritableDatabase();
        bookDao = new EpubDatabase2(this, database);
        shelfDao = new EpubStore(database);
        skinDao = new EpubDatabase(database);
        adapter = new BookListAdapter2(this);
        // isSelectionEnabled returns true here, so the adapter starts out not selectable; a
        // subclass that returns false makes every row selectable from the start.
        adapter.setSelectable(!isSelectionEnabled());
        listView = (ExpandableListView) findViewById(R.id.BookList);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                // Returning true marks the click as handled.
                onBookClicked(adapter.getChild(group, child));
                return true;
            }
        });
        initDrawer(R.id.drawer_layout, R.id.drawermenu, R.id.MenuOpenButton);
        refreshBookList();
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onSetupContent() {
    }

    @Override
    public EpubDatabase2 getDataSource() {
        return bookDao;
    }

    @Override
    public void onResume() {
        super.onResume();
        current = this;
        attachDrawerMenu();
        if (reloadRequested) {
            // The flag is cleared before the refresh, so one request leads to exactly one reload.
            reloadRequested = false;
            refreshBookList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // current is cleared only when it still points at this list, so a different list that
        // registered in the meantime is kept.
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves selection mode, unless a subclass consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && selectionMode && !consumeKeyEvent(keyCode, event)) {
            setSelectionMode(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Fills the adapter: one group per bookshelf. */
    public void loadBookList() {
        List<EpubStore.Slot> slots = new ArrayList<EpubStore.Slot>(Arrays.asList(shelfDao.getEntries()));
        if (getBooksInBookshelf(BookRepository.UNASSIGNED_BOOKSHELF_ID).length > 0) {
            // the purchases the server lists come on no bookshelf: they are listed last
            EpubStore.Slot none = new EpubStore.Slot();
            none.value = getString(R.string.BOOK_LIST_NO_BOOKSHELF);
            slots.add(none);
        }
        for (EpubStore.Slot slot : slots) {
            List<BookFileInfo> books = new ArrayList<BookFileInfo>(Arrays.asList(getBooksInBookshelf(slot.key)));
            if (isSorted) {
                Collections.sort(books, new Comparator<BookFileInfo>() {
                    public int compare(BookFileInfo a, BookFileInfo b) {
                        // String.valueOf turns a null title into "null", so the comparator never
                        // throws. The comparison is case-sensitive by code unit, so "Zebra" sorts
                        // before "apple".
                        return String.valueOf(a.getTitle()).compareTo(String.valueOf(b.getTitle()));
                    }
                });
            }
            adapter.addGroup(slot.key, slot.value, books);
        }
    }

    /** The books on the other bookshelves than the given one, then those on no bookshelf (where removed books go). */
    public List<BookFileInfo> findBooks(Long bookshelfId) {
        List<BookFileInfo> books = new ArrayList<BookFileInfo>();
        for (EpubStore.Slot slot : shelfDao.getEntries()) {
            // A null id keeps every bookshelf.
            if (bookshelfId == null || slot.key != bookshelfId.longValue()) {
                books.addAll(Arrays.asList(getBooksInBookshelf(slot.key)));
            }
        }
        // The books on no bookshelf are always added, whatever id was passed.
        books.addAll(Arrays.asList(getBooksInBookshelf(BookRepository.UNASSIGNED_BOOKSHELF_ID)));
        return books;
    }

    public void refreshBookList() {
        // The adapter is cleared before loading, otherwise loadBookList would add every group a
        // second time.
        adapter.clear();
        loadBookList();
        adapter.notifyDataSetChanged();
        // Every group is expanded after each refresh, so groups the user collapsed open again.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // This also re-reads connectivity and whether the queue is running.
        updateSelectionState();
    }

    public void refreshBookListAnimated(RefreshFinishListener listener) {
        refreshBookList();
        // The listener is called at once, right after the refresh; nothing is animated here.
        listener.onFinish();
    }

    public BookListAdapter2 getBookAdapter() {
        return adapter;
    }

    public boolean isSelectionEnabled() {
        return true;
    }

    /** Lets a subclass take a key before the list leaves its selection mode. */
    public boolean consumeKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onSelectionCleared() {
        adapter.selectAll(false);
        updateSelectionState();
    }

    private void setSelectionMode(boolean on) {
        selectionMode = on;
        if (!on) {
            onSelectionCleared();
        }
        // With selection enabled, rows are selectable only while in selection mode.
        adapter.setSelectable(on || !isSelectionEnabled());
        findViewById(R.id.CommonFooter).setVisibility(on ? View.GONE : View.VISIBLE);
        findViewById(R.id.BulkOperationsFooterView).setVisibility(on ? View.VISIBLE : View.GONE);
    }

    private void onBookClicked(BookFileInfo book) {
        if (selectionMode || !isSelectionEnabled()) {
            adapter.toggle(book);
            updateSelectionState();
            return;
        }
        Intent intent = new Intent(this, BookDetailViewActivity.class);
        intent.putExtra(BookDetailViewActivity.EXTRA_BOOK_KEY, book.getKey());
        startActivity(intent);
    }

    private void updateSelectionState() {
        selectedCount = adapter.getSelection().size();
        // hasSelection ends up true only when at least one chosen book is a sample; selectedCount
        // holds the number of chosen books.
        hasSelection = false;
        for (BookFileInfo book : adapter.getSelection()) {
            hasSelection |= book.isSample();
        }
        isOffline = !ConnectivityCheck.isConnected(this);
        hasPendingAction = PlaybackQueue.isRunning();
    }

    public void onSelectButtonClicked(View view) {
        setSelectionMode(!selectionMode);
    }

    public void onBulkSelectButton(View view) {
        adapter.selectAll(true);
        updateSelectionState();
        findViewById(R.id.BulkSelectButton).setVisibility(View.GONE);
        findViewById(R.id.BulkDeselectButton).setVisibility(View.VISIBLE);
    }

    public void onBulkDeselectButton(View view) {
        onSelectionCleared();
        findViewById(R.id.BulkSelectButton).setVisibility(View.VISIBLE);
        findViewById(R.id.BulkDeselectButton).setVisibility(View.GONE);
    }

    public void onSortButtonClicked(View view) {
        isSorted = !isSorted;
        refreshBookList();
    }

    /** Checks the login, then reads the purchased books from the server again. */
    public void onRefreshButtonClicked(View view) {
        isRefreshing = true;
        // The list task is started only from the login check's completion listener, so it never
        // runs before the check ends.
        new LoginCheckTask(bookDao, this, new LoginCheckTask.CompletionListener() {
            public void onComplete() {
                startBookListTask();
            }
        }).executeOnLegacy();
    }

    private void startBookListTask() {
        new BookListTask(bookDao, skinDao, this, new BookListTask.ToastListener() {
            public void onToastReady(Toast toast) {
                // isRefreshing is cleared once the toast is ready, whether or not there is a toast
                // to show.
                isRefreshing = false;
                if (toast != null) {
                    toast.show();
                }
            }
        }, true).executeOnLegacy();
    }

    /** Queues the chosen books for download. */
    public void onMultiDownloadBookButton(View view) {
        TokenStore downloads = new TokenStore(this);
        for (BookFileInfo book : adapter.getSelectedBooks()) {
            // Every selected book must be a BookEntry, or this cast throws ClassCastException.
            downloads.requestDownload(bookDao, (BookEntry) book, false, new Runnable() {
                public void run() {
                    notifyDownloadStateChanged();
                }
            });
        }
        // Selection mode is left right after queuing, not when the downloads end.
        setSelectionMode(false);
    }

    public void onMultiRemoveBookButton(View view) {
        updateSelectionState();
        new AlertDialog.Builder(this).setMessage(R.string.BOOK_LIST_REMOVE_TITLE)
                .setPositiveButton(R.string.OK, new BookListActivityClosure65(this))
                .setNegativeButton(R.string.CANCEL, null).show();
    }

    /** Moves the chosen books to the bookshelf picked from a list. */
    public void onMultiChangeBookshelfButton(View view) {
        // The dialog's click index refers to this same array, so each name stays matched to its
        // bookshelf id.
        final EpubStore.Slot[] slots = shelfDao.getEntries();
        String[] names = new String[slots.length];
        for (int i = 0; i < slots.length; i++) {
            names[i] = slots[i].value;
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Long bookshelfId = Long.valueOf(slots[which].key);
                // If the chosen books would not fit on the bookshelf, none of them is moved.
                if (!canAddBooks(BookListActivity.this, bookshelfId, adapter.getSelection())) {
                    createCannotAddDialog(BookListActivity.this, getBookshelf(bookshelfId), adapter.getSelection()).show();
                    return;
                }
                for (BookFileInfo book : adapter.getSelectedBooks()) {
                    moveToBookshelf(BookListActivity.this, book, bookshelfId);
                }
                setSelectionMode(false);
                refreshBookList();
            }
        }).show();
    }

    /** A bookshelf holds no more books than its design has places for. */
    public boolean canAddBooks(Context context, Long bookshelfId, List<BookFileInfo> books) {
        int count = getBooksInBookshelf(bookshelfId).length;
        for (BookFileInfo book : books) {
            // Books already on the target bookshelf are counted once, through its own list. For
            // example, a bookshelf holding 3 books with 2 chosen, 1 of them already there, gives a
            // count of 4.
            if (bookshelfId.longValue() != book.getBookshelfId()) {
                count++;
            }
        }
        // The decision is left to skinDao, given the bookshelf's design and the count after the
        // move.
        return skinDao.isSkinUnitsCountBigger(context, getBookshelf(bookshelfId), count);
    }

    public AlertDialog createCannotAddDialog(Context context, String design, List<BookFileInfo> books) {
        // The dialog is given the number of chosen books, not the number that do not fit.
        return skinDao.createSkinShortageDialog(context, design, books.size());
    }

    public BookListActivity getDialogFactory() {
        return this;
    }

    public BookListActivity getBookshelfManager() {
        return this;
    }

    public BookListActivity getBookManager() {
        return this;
    }

    /** The design of the bookshelf, which decides how many books it holds. */
    public String getBookshelf(long bookshelfId) {
        return shelfDao.getValueById(bookshelfId);
    }

    public BookFileInfo[] getBooksInBookshelf(Long bookshelfId) {
        return bookDao.getBooksInCategory(bookshelfId);
    }

    public void moveToBookshelf(Context context, BookFileInfo book, Long bookshelfId) {
        bookDao.moveBookToCategory(context, (BookEntry) book, bookshelfId);
    }

    /** Removes the chosen books and their files from this device. */
    public void removeSelectedBooks() {
        for (BookFileInfo book : adapter.getSelectedBooks()) {
            bookDao.removeBook(book.getKey(), this);
        }
        // Selection mode is left and the list reloaded only after every removal has run.
        setSelectionMode(false);
        refreshBookList();
    }

    public int getGroupIndexByPosition(int position) {
        long packed = listView.getExpandableListPosition(position);
        // Returns -1 when the flat position does not refer to an item in the list.
        return packed == ExpandableListView.PACKED_POSITION_VALUE_NULL ? -1
                : ExpandableListView.getPackedPositionGroup(packed);
    }

    public int getGroupIndexByUuid(String uuid) {
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // The first group holding the key wins, so a book listed in two groups is found in the
            // earlier one.
            if (indexIn(g, uuid) >= 0) {
                return g;
            }
        }
        return -1;
    }

    public int getChildIndexByUuid(String uuid) {
        int group = getGroupIndexByUuid(uuid);
        return group < 0 ? -1 : indexIn(group, uuid);
    }

    private int indexIn(int group, String uuid) {
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            // uuid must not be null, because equals is called on it.
            if (uuid.equals(adapter.getChild(group, c).getKey())) {
                return c;
            }
        }
        return -1;
    }

    public long getBookshelfId(int groupIndex) {
        return adapter.getGroup(groupIndex).id;
    }

    /** A book was opened in the reader from this list. */
    public void onReaderLaunched() {
        // The list reloads at its next onResume, so changes made in the reader show up.
        requestReload();
    }

    public void stopLoading() {
        isRefreshing = false;
    }

    public void releaseResources() {
        if (helper != null) {
            // helper is set to null, so a second call does nothing.
            helper.close();
            helper = null;
        }
    }

    public static AlertDialog.Builder buildMainDialog(final BookListActivity activity) {
        return new AlertDialog.Builder(activity).setMessage(R.string.BOOK_LIST_REMOVE_CONFIRM)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.removeSelectedBooks();
                    }
                }).setNegativeButton(R.string.CANCEL, null);
    }

    /** The main dialog that also tells how many books go. */
    public static AlertDialog.Builder buildSecondDialog(BookListActivity activity) {
        // selectedCount is the value from the last updateSelectionState call;
        // onMultiRemoveBookButton refreshes it before any dialog is built.
        return buildMainDialog(activity).setTitle(activity.getString(R.string.BOOK_LIST_REMOVE_COUNT, activity.selectedCount));
    }

    /** Offline the books only leave this device; a sorted list is saved in its new order first. */
    public static AlertDialog.Builder buildDialog(BookListActivity activity, boolean sorted) {
        // setMessage replaces the main message; the OK button still removes the chosen books.
        return buildMainDialog(activity).setMessage(sorted ? R.string.BOOK_LIST_REMOVE_SORTED : R.string.BOOK_LIST_REMOVE_OFFLINE);
    }

    public static AlertDialog.Builder buildPendingActionDialog(BookListActivity activity) {
        return new AlertDialog.Builder(activity).setMessage(R.string.BOOK_LIST_REMOVE_DOWNLOADING).setPositiveButton(R.string.OK, null);
    }

    public static AlertDialog.Builder buildSearchingDialog(BookListActivity activity) {
        return new AlertDialog.Builder(activity).setMessage(R.string.BOOK_LIST_REMOVE_SEARCHING).setPositiveButton(R.string.OK, null);
    }

    public static AlertDialog.Builder buildNoSelectionDialog(BookListActivity activity) {
        return new AlertDialog.Builder(activity).setMessage(R.string.BOOK_LIST_NO_SELECTION).setPositiveButton(R.string.OK, null);
    }
}
