/*
 * Finds books in the local EPUB database that are eligible but have no file on disk, then
 * downloads, registers and imports them one at a time on a background thread. The constructor
 * decides whether any work is needed, fills pendingBooks and starts the task. onPreExecute creates
 * the progress dialog that downloadBooks advances, and onPostExecute closes it and calls the
 * listener. Every step shares one writable SQLite handle from DatabaseHelper. The first failure
 * removes that book's leftovers and stops the loop, and the saved flag in AppPreferences is
 * cleared only when no pending book is left undone.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookImporter;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StrUtil;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookPaths;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;

/**
 * Downloads the books from the local list
 * that do not yet have a local copy on the device.
 */
public class BookSyncTask extends AsyncTaskWrapper {

    /** Called when the task is finished (so the UI can refresh). */
    public interface DownloadListener {
        void onFinished();
    }

    /**
     * Notified on both paths the constructor can take: directly when nothing is run, otherwise
     * from finishDownload after the task.
     */
    private DownloadListener listener;
    /**
     * Created in onPreExecute; downloadBooks and BookFileDownloader both advance it, so it must
     * exist before the background loop starts.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /** Forces the check in the constructor; cleared once the pending list is built. */
    public static boolean busy = false;
    /**
     * The same writable handle backs every repository built in downloadBooks and the transaction
     * in saveRecordInTransaction.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /** Books that still need to be downloaded (not yet on local disk). */
    private List<BookFileInfo> pendingBooks;
    /** How many books have been processed so far. */
    private int processedCount;
    /** Always false here; when set, finishing leaves the saved flag alone. */
    private final boolean skipDownload = false;

    /**
     * Collects the books to download and starts the task.
     * Finishes at once when the check is not needed or nothing is pending.
     */
    public BookSyncTask(DownloadListener l, Context ctx) {
        this.context = ctx;
        this.listener = l;
        // Work goes ahead when AppPreferences reports ready or when busy was set from outside;
        // otherwise the listener is told at once and no database is opened.
        if (!AppPreferences.isReady(ctx) && !BookSyncTask.busy) {
            l.onFinished();
        } else {
            this.pendingBooks = new ArrayList();
            this.dbHelper = DatabaseHelper.getInstance(ctx);
            this.db = this.dbHelper.getWritableDatabase();
            this.processedCount = 0;
            // Every book known to the EPUB database is a candidate; collectBooksToDownload filters
            // them into pendingBooks.
            EpubDatabase2 bookDatabase = new EpubDatabase2(ctx, this.db);
            collectBooksToDownload(bookDatabase.getAllBooks());
            // Reset right after collecting, because finishDownload clears the saved flag only
            // while busy is false.
            BookSyncTask.busy = false;
            // The task runs only when there is work; an empty list clears the saved flag here
            // because nothing is left to fetch.
            if (this.pendingBooks.size() > 0) {
                executeOnLegacy(new Void[0]);
            } else {
                AppPreferences.setFlag(false, this.context);
                l.onFinished();
            }
        }
    }

    /**
     * Collects the books that pass the checks below and have no local file yet.
     */
    private void collectBooksToDownload(BookFileInfo[] books) {
        for (BookFileInfo book : books) {
            // Locked and favorite books are never queued.
            if (!book.isLocked() && !book.isFavorite()) {
                // A book must be openable and not marked downloaded; the file check below also
                // drops a book whose file exists although the mark is missing.
                if (book.isReadyForOpen(this.context) && !book.isDownloaded()) {
                    // Skip books that already have a local file.
                    if (!getBookFile(book).exists()) {
                        this.pendingBooks.add(book);
                    }
                }
            }
        }
    }

    /** Address passed to the downloader; its format depends on the kind of book. */
    private String describeBook(BookFileInfo book) {
        // Each case resolves its own format string through ApiResult.resolve and fills in the file
        // name. The checks run in order and later ones win: a rental sample gets the sample form,
        // and a BookshelfItem returns its own form whatever its other flags. A TaskException
        // yields null, which downloadBooks passes on to the fetch as the address.
        try {
            String label = String.format(ApiResult.resolve(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5,
                    "*cw}kk{e\"cv?s}|\u007f:3d7usxysmz")), new Object[]{book.getFileName()});
            if (book.isRental()) {
                label = String.format(ApiResult.resolve(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("`5!'15%?x5 u)93*>l.'p+iodmgyn",
                        495)), new Object[]{book.getFileName()});
            }
            if (book.isSample()) {
                label = String.format(ApiResult.resolve(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(";pfbzxjr3pg043+\"(jc4g%#()#=*",
                        180)), new Object[]{book.getFileName()});
            }
            if (book instanceof BookshelfItem) {
                return String.format(ApiResult.resolve(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(109,
                        "b+?%33#=z;.w+?5(<2p%r-omfci{l")), new Object[]{book.getFileName()});
            }
            return label;
        } catch (TaskException e) {
            return null;
        }
    }

    /**
     * Builds the status stored for a book: callers pass the file name as the message, and flags
     * and state are copied from the result's info. Returns null on TaskException.
     */
    private DownloadStatus createRecord(String message, DownloadResult result) {
        try {
            DownloadStatus record = new DownloadStatus();
            record.setMessage(message);
            record.setFlags(result.getInfo().getFlags());
            record.setState(result.getInfo().getState());
            return record;
        } catch (TaskException e) {
            return null;
        }
    }

    /**
     * Registers the downloaded files and saves the record in one transaction.
     * Returns false when registering fails; the transaction is then ended uncommitted.
     */
    private boolean saveRecordInTransaction(String libraryKey, String userIndex, String url,
                                             DownloadStatus record, BookRepository bookRepository) {
        // Registering the files and saving the status commit together or not at all.
        this.db.beginTransaction();
        try {
            if (!bookRepository.registerFiles(libraryKey, userIndex, url)) {
                // Returning inside the try still runs endTransaction below; without
                // setTransactionSuccessful, Android's SQLite rolls the transaction back.
                return false;
            }
            bookRepository.saveDownloadStatus(record);
            this.db.setTransactionSuccessful();
            return true;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Key the book is fetched under: base path plus directory and file name for rental, sample and
     * shelf items, base path plus file name alone for other books. Null on TaskException.
     */
    private String buildRecordKey(BookFileInfo book) {
        try {
            if (book.isRental()) {
                return BookPaths.basePath + book.getDirectory() + book.getFileName();
            } else if (book.isSample()) {
                return BookPaths.basePath + book.getDirectory() + book.getFileName();
            } else if (book instanceof BookshelfItem) {
                return BookPaths.basePath + book.getDirectory() + book.getFileName();
            } else {
                return BookPaths.basePath + book.getFileName();
            }
        } catch (TaskException e) {
            return null;
        }
    }

    /** Local file of the book, on external storage when the book is stored there. */
    private File getBookFile(BookFileInfo book) {
        // Same path rule as buildRecordKey but without the base path; BookPaths.toFullPath adds
        // the storage root.
        String relativePath;
        if (book.isRental()) {
            relativePath = book.getDirectory() + book.getFileName();
        } else if (book.isSample()) {
            relativePath = book.getDirectory() + book.getFileName();
        } else if (book instanceof BookshelfItem) {
            relativePath = book.getDirectory() + book.getFileName();
        } else {
            relativePath = book.getFileName();
        }
        String fullPath;
        if (book.isExternal()) {
            fullPath = BookPaths.toFullPath(this.context.getApplicationContext(), relativePath, book.getStorage().getId());
        } else {
            // -1 is passed as the storage id for books that are not on external storage.
            fullPath = BookPaths.toFullPath(this.context.getApplicationContext(), relativePath, -1);
        }
        return new File(fullPath);
    }

    /** Deletes the cached download files, if named, and cleans up the book. */
    private void removeDownloadFiles(BookFileInfo book, String archiveFileName, String encryptFileName) {
        try {
            // Cache files sit under the app's files directory plus
            // BookFileDownloader.cacheFileName, named by the UUIDs chosen in downloadBooks.
            if (!StrUtil.isEmpty(encryptFileName)) {
                FileUtils.deleteRecursively(new File(this.context.getFilesDir().getAbsolutePath()
                        + BookFileDownloader.cacheFileName + encryptFileName));
            }
            if (!StrUtil.isEmpty(archiveFileName)) {
                FileUtils.deleteRecursively(new File(this.context.getFilesDir().getAbsolutePath()
                        + BookFileDownloader.cacheFileName + archiveFileName));
            }
            // Runs whether or not cache names were given, so failures that pass no names still
            // clean up the book.
            BookPaths.cleanUp(this.context, book);
        } catch (TaskException e) {
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            // Delegates to downloadBooks; a TaskException ends the background work with a null
            // result.
            return downloadBooks((Void[]) params);
        } catch (TaskException e) {
            return null;
        }
    }

    /** Downloads the pending books one by one and stops at the first failure. */
    public Void downloadBooks(Void... params) {
        // Only a book that gets through every step reaches processedCount++ at the bottom; any
        // failure cleans up that book and returns, leaving later books unprocessed. Example: with
        // three pending books and a failure on the second, processedCount ends at 1, so
        // finishDownload keeps the saved flag.
        for (BookFileInfo book : pendingBooks) {
            String archiveFileName = "";
            String encryptFileName = "";
            BookRepository bookRepository;
            BookRecord.ContentKind kind;
            // The sample check comes first, so a sample that is also a BookshelfItem is stored
            // through BookDatabase2 as EXTENDED.
            if (book.isSample()) {
                bookRepository = new BookDatabase2(this.db);
                kind = BookRecord.ContentKind.EXTENDED;
            } else if (book instanceof BookshelfItem) {
                bookRepository = new BookDatabase(this.db);
                kind = BookRecord.ContentKind.SHELF_ITEM;
            } else {
                bookRepository = new EpubDatabase2(this.db);
                kind = BookRecord.ContentKind.BOOK;
            }
            // The book is added to its repository before fetching, so its record exists even if
            // the download then fails.
            bookRepository.addBook(book, this.context);
            String url = describeBook(book);
            String recordKey = buildRecordKey(book);
            // Logs the record key and address only when AppLog.DEBUG is set.
            if (AppLog.DEBUG) {
                AppLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-57,
                        "") + recordKey + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("",
                        2419) + url);
            }
            try {
                // The fetch returns a DownloadResult for the book; a null result or a
                // DownloadException2 stops the loop after cleanup.
                DownloadResult result = EpubDownloader.fetchBook(book.getFileName(),
                        kind, url, recordKey, this.context);
                if (result != null) {
                    // One of three progress units per book; onPreExecute sets the maximum to three
                    // times the pending count, for example 12 for four books.
                    this.progressDialog.incrementProgressBy(1);
                    // A result that is neither ok nor empty skips BookFileDownloader: the status
                    // is set, the book is imported and its token registered, and the status is
                    // saved only after both succeed. Any other result goes through the file
                    // download below.
                    if (!result.isOk() && !result.isEmpty()) {
                        DownloadStatus record = createRecord(book.getFileName(), result);
                        book.setDownloadStatus(record);
                        // Preferences named after the package and opened in mode 0 (private) are
                        // handed to registerToken.
                        SharedPreferences epubPages = this.context.getSharedPreferences(
                                this.context.getPackageName(), 0);
                        // The import root is the grandparent of the book's local file; for
                        // /data/x/books/dir/a.epub that is /data/x/books.
                        if (BookImporter.importBook(book,
                                book.getLocalFile(this.context).getParentFile().getParentFile().getAbsolutePath(),
                                this.context)) {
                            if (BookImporter.registerToken(book.getToken(), book, this.context, epubPages)) {
                                bookRepository.saveDownloadStatus(record);
                            } else {
                                // No cache names are passed here; the book is cleaned up and the
                                // loop stops.
                                removeDownloadFiles(book, null, null);
                                return null;
                            }
                        } else {
                            removeDownloadFiles(book, null, null);
                            return null;
                        }
                    } else {
                        // Fresh random names keep this book's cache files apart; the same names go
                        // to saveRecordInTransaction and, on failure, to removeDownloadFiles.
                        archiveFileName = UUID.randomUUID().toString();
                        encryptFileName = UUID.randomUUID().toString();
                        try {
                            // The downloader shares the progress dialog and receives the two
                            // generated names.
                            BookFileDownloader downloader = new BookFileDownloader(
                                    this.progressDialog, null, this.context);
                            downloader.download(book, result, archiveFileName, encryptFileName);
                            DownloadStatus record = createRecord(book.getFileName(), result);
                            book.setDownloadStatus(record);
                            // The archive and encryption names go in as the first two arguments
                            // and directory plus file name as the third; here the status is saved
                            // inside the transaction, before import, unlike the branch above.
                            if (saveRecordInTransaction(archiveFileName, encryptFileName,
                                    book.getDirectory() + book.getFileName(), record, bookRepository)) {
                                SharedPreferences epubPages = this.context.getSharedPreferences(
                                        this.context.getPackageName(), 0);
                                if (BookImporter.importBook(book,
                                        book.getLocalFile(this.context).getParentFile().getParentFile().getAbsolutePath(),
                                        this.context)) {
                                    if (BookImporter.registerToken(book.getToken(), book, this.context, epubPages)) {
                                        // Imported and registered.
                                    } else {
                                        removeDownloadFiles(book, null, null);
                                        return null;
                                    }
                                } else {
                                    removeDownloadFiles(book, null, null);
                                    return null;
                                }
                            } else {
                                // The transaction was rolled back, so the cache files named by the
                                // two UUIDs are removed along with the book.
                                removeDownloadFiles(book, archiveFileName, encryptFileName);
                                return null;
                            }
                        } catch (DownloadException2 e) {
                            removeDownloadFiles(book, archiveFileName, encryptFileName);
                            return null;
                        }
                    }
                } else {
                    // A null result stops the loop the same way as a DownloadException2.
                    removeDownloadFiles(book, archiveFileName, encryptFileName);
                    return null;
                }
            } catch (DownloadException2 e) {
                removeDownloadFiles(book, archiveFileName, encryptFileName);
                return null;
            }
            this.processedCount++;
        }
        return null;
    }

    /**
     * Clears the saved flag when every pending book was handled,
     * then closes the dialog and notifies the listener.
     */
    public void finishDownload(Void ignored) {
        super.onPostExecute(ignored);
        if (!this.skipDownload) {
            // Cleared only if the loop got through every pending book and busy was not set again
            // after the constructor reset it.
            if (this.processedCount == this.pendingBooks.size() && !BookSyncTask.busy) {
                AppPreferences.setFlag(false, this.context);
            }
        }
        // Null when onPreExecute did not get as far as creating the dialog.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.listener.onFinished();
    }

    @Override
    public void onPostExecute(Object result) {
        try {
            // Casts the wrapper's Object result back to Void and forwards to finishDownload.
            finishDownload((Void) result);
        } catch (TaskException e) {
        }
    }

    @Override
    public void onPreExecute() {
        try {
            super.onPreExecute();
            // Runs before doInBackground, so the dialog exists when downloadBooks advances it.
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it while books are downloading.
            this.progressDialog.setCancelable(false);
            // Style 1 is ProgressDialog.STYLE_HORIZONTAL, a bar showing counts.
            this.progressDialog.setProgressStyle(1);
            // Three units per pending book; the first is added in downloadBooks when a result
            // arrives.
            this.progressDialog.setMax(this.pendingBooks.size() * 3);
            this.progressDialog.incrementProgressBy(0);
            this.progressDialog.show();
        } catch (TaskException e) {
        }
    }
}
