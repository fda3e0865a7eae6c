/*
 * Scans the subfolders of a directory path stored in shared preferences, picks the ones that look
 * importable, and hands each one whose name carries a book key known to the repository to
 * BookImporter, while a horizontal progress dialog tracks the steps. The dialog is created in
 * onPreExecute, advanced by importBooks on the background path, and dismissed in finishImport,
 * which also clears the application's loading flag and notifies the listener.
 */
package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookImporter;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;

public class BookImportTask extends AsyncTaskWrapper {

    private ImportListener listener;
    private final Context context;
    private SQLiteDatabase database;
    private BookRepository bookRepository;
    private ProgressDialog progressDialog;

    public BookImportTask(final Context context, final SQLiteDatabase database, final ImportListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        this.database = database;
        // The repository reads from the same database handle passed in, so lookups during import
        // see that database.
        this.bookRepository = new EpubDatabase2(this.database);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.context);
        // The three starting steps are directory scan, folder selection and finish; importBooks
        // raises the maximum once it knows how many folders it will import.
        this.progressDialog.setMax(3);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.show();
    }

    @Override
    public Object doInBackground(Object[] params) {

        // The background work is delegated to importBooks.
        return this.importBooks((Void[]) params);
    }

    public Void importBooks(final Void... params) {

        try {
            // Each one-second pause swallows interruption, printing the trace and continuing with
            // the import.
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        SharedPreferences pref = this.context.getApplicationContext()
                .getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        // The directory path comes from a preference with a decrypted key, falling back to an
        // empty string when unset.
        String externalProvidedDirectoryPath = pref.getString(StringDecryptor.regionMatches("qqu\u007fK}iv", 663), "");
        File folder = new File(externalProvidedDirectoryPath);
        File[] folders = null;
        if (folder != null && folder.exists()) {
            // Only subdirectories are kept; a null result from listFiles falls through to the
            // empty check below.
            folders = folder.listFiles(new FileFilter() {

                @Override
                public boolean accept(final File f) {

                    return f.isDirectory();
                }
            });
        }
        if (folders == null || folders.length == 0) {
            // With nothing to scan, progress jumps straight to the initial maximum of 3.
            this.progressDialog.setProgress(3);
            return null;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        this.progressDialog.setProgress(1);
        List<File> mImportFolderList = new ArrayList<File>();
        for (File pagesFolder : folders) {
            if (pagesFolder != null && pagesFolder.exists()) {
                for (File pageFile : pagesFolder.listFiles()) {
                    // A file with this prefix counts only when it is the folder's sole file;
                    // otherwise it is skipped and the next file decides.
                    if (pageFile.getName().startsWith(StringDecryptor.regionMatches("{utwB", 25))) {
                        if (1 != pagesFolder.listFiles().length) {
                            continue;
                        }
                    } else if (("." + BookImporter.fileExtension).equals(pageFile.getName())) {
                        // Reaching the file named after the importer's extension stops scanning
                        // this folder, though an earlier file may already have added it.
                        break;
                    }
                    // Several files in one folder can each qualify, so the contains check keeps
                    // each folder listed once.
                    if (!mImportFolderList.contains(pagesFolder)) {
                        mImportFolderList.add(pagesFolder);
                    }
                }
            }
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        this.progressDialog.setProgress(this.progressDialog.getProgress() + 1);
        if (mImportFolderList.size() > 0) {
            // Example: with two folders and progress at 2, the maximum becomes 5, reached after
            // two per-folder steps and the final step.
            this.progressDialog.setMax(mImportFolderList.size() + this.progressDialog.getProgress() + 1);
            for (File importFolder : mImportFolderList) {
                String[] fileName = importFolder.getName().split("_");
                // The key is the token after the first underscore, so "a_42_b" looks up "42";
                // names without an underscore import nothing.
                BookFileInfo book = fileName.length > 1 ? this.bookRepository.findBook(fileName[1]) : null;
                if (book != null) {
                    if (this.bookRepository.hasBook(fileName[1])) {
                        // The importer receives the folder's parent directory path rather than the
                        // folder itself.
                        BookImporter.importBook(book, importFolder.getParentFile().getAbsolutePath(), this.context);
                    }
                }
                // Progress advances for every folder, imported or not, so the bar reaches its
                // maximum.
                this.progressDialog.setProgress(this.progressDialog.getProgress() + 1);
            }
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        this.progressDialog.setProgress(this.progressDialog.getProgress() + 1);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {

        this.finishImport((Void) result);
    }

    public void finishImport(Void result) {

        // The dialog is dismissed only if onPreExecute created it.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        ((EpubApplication) this.context.getApplicationContext()).setLoading(false);

        if (this.listener != null) {
            this.listener.onImportFinished();
        }
    }

    public interface ImportListener {

        public void onImportFinished();
    }
}
