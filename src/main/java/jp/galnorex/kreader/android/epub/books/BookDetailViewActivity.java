package jp.galnorex.kreader.android.epub.books;

import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.StorageChangeTask;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.StorageCheckTask;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ApiHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ConnectivityCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.TokenStore;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;
import jp.cdjapan.ebook.android.R;

/**
 * One purchased book: read it, mark it read or unread, move its files between the device and the SD card.
 */
public class BookDetailViewActivity extends KreaderActivity {
    public static final String EXTRA_BOOK_KEY = "bookKey";

    /**
     * setViewState handles these three states; any other value shows both buttons, enabled.
     */
    private static final int STATE_UNREAD = 4;
    private static final int STATE_READ = 5;
    private static final int STATE_WORKING = 7;

    private DatabaseHelper helper;
    private EpubDatabase2 dataSource;
    private String bookKey;
    private BookEntry currentBook;
    /**
     * Registered in onResume and unregistered in onPause, so download broadcasts reach this screen
     * only while it is in front.
     */
    private final ApiHelper downloadReceiver = new ApiHelper(this);

    public static String setBookKey(BookDetailViewActivity activity, String bookKey) {
        return activity.bookKey = bookKey;
    }

    public static String getBookKey(BookDetailViewActivity activity) {
        return activity.bookKey;
    }

    public static BookEntry getCurrentBook(BookDetailViewActivity activity) {
        return activity.currentBook;
    }

    public static BookRepository getDataSource(BookDetailViewActivity activity) {
        return activity.dataSource;
    }

    public static boolean isDownloading(BookDetailViewActivity activity) {
        // currentBook must be non-null. The result is true only while the queue is running.
        return PlaybackQueue.isRunning() && activity.currentBook.isDownloading();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.book_detail);
        helper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase database = helper.getWritableDatabase();
        dataSource = new EpubDatabase2(this, database);
        bookKey = getIntent().getStringExtra(EXTRA_BOOK_KEY);
        currentBook = dataSource.findBook(bookKey);
        // No stored book for the key, or no key in the intent: the screen closes before any view
        // is filled.
        if (currentBook == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.BookDetailTitle)).setText(currentBook.getTitle());
        ((TextView) findViewById(R.id.BookDetailAuthor)).setText(currentBook.getAuthor());
        findViewById(R.id.ReadingStateResetButton).setOnClickListener(new BookDetailViewActivityClosure12(this));
        findViewById(R.id.ReadingStateDoneButton).setOnClickListener(new BookDetailViewActivityClosure13(this));
        // The read state hides the done button and the unread state hides the reset button.
        setViewState(currentBook.isCompleted() ? STATE_READ : STATE_UNREAD);
        updateStorageButtons();
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onSetupContent() {
    }

    @Override
    public EpubDatabase2 getDataSource() {
        return dataSource;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(downloadReceiver, new IntentFilter(ApiHelper.ACTION));
    }

    @Override
    public void onPause() {
        unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    /** A download ended: the stored book is read again. */
    @Override
    public void onBookListAction(String bookId, DownloadItem item) {
        reloadBook();
    }

    @Override
    public void onDestroy() {
        // helper is still null if onCreate never reached the point where it is created.
        if (helper != null) {
            helper.close();
        }
        super.onDestroy();
    }

    /** The reading state may be sent to the server only while it can be reached. */
    public boolean isBusy() {
        return ConnectivityCheck.isConnected(this);
    }

    public void setViewState(int state) {
        boolean working = state == STATE_WORKING;
        findViewById(R.id.ReadingStateResetButton).setEnabled(!working);
        findViewById(R.id.ReadingStateDoneButton).setEnabled(!working);
        // In the working state both buttons stay visible but are disabled.
        findViewById(R.id.ReadingStateResetButton).setVisibility(state == STATE_UNREAD ? View.GONE : View.VISIBLE);
        findViewById(R.id.ReadingStateDoneButton).setVisibility(state == STATE_READ ? View.GONE : View.VISIBLE);
    }

    /** Reads the book again after its reading state was synced with the store. */
    public void reloadBook() {
        BookEntry book = dataSource.findBook(bookKey);
        // If the book is gone from the database, the entry loaded last stays on screen.
        if (book != null) {
            currentBook = book;
        }
        setViewState(currentBook.isCompleted() ? STATE_READ : STATE_UNREAD);
        updateStorageButtons();
    }

    private void updateStorageButtons() {
        // on the SD card: in the primary external folders, or in the storage folder chosen for the books
        String storage = AppPreferences.getStoragePath(this);
        // The appended "/" stops a sibling folder with the same prefix from matching. For example,
        // storage "/mnt/sd" does not match "/mnt/sd2/book.epub".
        boolean external = currentBook.isInExternalStorage(this)
                || (!StrUtil.isEmpty(storage) && currentBook.getBookFile(this).getPath().startsWith(storage + "/"));
        findViewById(R.id.ChangeExternalButton).setVisibility(external ? View.GONE : View.VISIBLE);
        findViewById(R.id.ChangeSystemStorageButton).setVisibility(external ? View.VISIBLE : View.GONE);
    }

    public void onReadButtonClicked(View view) {
        // The book is reloaded first, so any state changed by a download or a sync is used when it
        // opens.
        reloadBook();
        try {
            currentBook.open(dataSource, this, false);
        } catch (DownloadException2 e) {
            // A failed open leaves the unread state on screen.
            setViewState(STATE_UNREAD);
        }
    }

    /** Puts the book at the head of the download queue. */
    public void onDownloadButtonClicked(View view) {
        new TokenStore(this).requestDownload(dataSource, currentBook, true, new Runnable() {
            public void run() {
                setViewState(STATE_WORKING);
            }
        });
    }

    /** Moves the book's files to the SD card. */
    public void onChangeExternalButtonClicked(View view) {
        // The file paths are read now, on the calling thread, before the task starts.
        new StorageCheckTask(this, currentBook, dataSource.getFilePaths(currentBook, this)).executeOnLegacy(new Void[0]);
    }

    /** Moves the book's files back to the device. */
    public void onChangeSystemStorageButtonClicked(View view) {
        new StorageChangeTask(this, currentBook, dataSource.getFilePaths(currentBook, this)).executeOnLegacy(new Void[0]);
    }

    /** The storage check ended: an empty path means the book stays where it was. */
    public void processSelectedStorage(String storageDirectory) {
        if (!StrUtil.isEmpty(storageDirectory)) {
            currentBook.setStoragePath(storageDirectory);
        }
        updateStorageButtons();
    }
}
