/*
 * Moves a book's files to a directory under the app's external files directory, with a
 * non-cancelable loading dialog shown for the duration. The task callbacks run in order:
 * onPreExecute shows the dialog, doInBackground calls moveFiles, and onPostExecute passes its
 * result to showResult. moveFiles sums the sizes, checks free space, and delegates the move to the
 * book object. moveFiles fills the first and second file fields on the background thread, and
 * showResult reads them afterwards. On success, showResult deletes the old copies and swaps the
 * storage buttons. On failure, it deletes whatever reached the target directory.
 */
package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.HashMap;

import jp.galnorex.kreader.android.epub.books.BookDetailViewActivity;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookFileDownloader;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookDetailKeys;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageSpaceChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtil;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.LoadingDialog;
import jp.cdjapan.ebook.android.R;

/**
 * Change storage task.
 */
public class StorageChangeTask extends AsyncTaskWrapper {
    private final Context context;
    /**
     * Book being moved; it supplies the source directory, size and directory name, and performs
     * the move itself.
     */
    private final BookFileInfo storage;
    private final Dialog dialog;
    /**
     * May be null; only the FIRST_FILE_KEY and SECOND_FILE_KEY entries are read here.
     */
    private final HashMap<String, File> fileMap;
    /**
     * Captured at construction, before changeStorage runs, so showResult deletes the pre-move
     * location.
     */
    private final File sourceDir;
    private final String targetDir;
    /**
     * Null when the second constructor gets a context that is not a BookDetailViewActivity; the
     * button swap and dialog dismissals then do nothing.
     */
    private BookDetailViewActivity activity;
    /**
     * Set true only by the success dialog's OK button; the success branch of showResult runs only
     * while it is false.
     */
    private boolean changeDone;
    private Dialog progressDialog;
    private File firstFile = null;
    private File secondFile = null;
    /**
     * Stays null when its key is absent; string concatenation then renders it as "null" in the
     * target path built by showResult.
     */
    private String firstFileName = null;
    private String secondFileName = null;

    /**
     * Casts the context unconditionally, so any context other than a BookDetailViewActivity throws
     * ClassCastException here.
     */
    public StorageChangeTask(Context context, BookFileInfo storage, HashMap<String, File> fileMap) {
        this.context = context;
        this.activity = (BookDetailViewActivity)context;
        this.storage = storage;
        this.dialog = null;
        this.fileMap = fileMap;
        this.sourceDir = storage.getBookDir(context);
        // Target is <external files dir>/<cacheFileName>; getExternalFilesDir(null) returns null
        // when shared storage is unavailable, which makes this line throw.
        this.targetDir = context.getExternalFilesDir(null).getAbsolutePath()
                + "/" + BookFileDownloader.cacheFileName;
    }

    public StorageChangeTask(Context context, BookFileInfo storage, HashMap<String, File> fileMap, Dialog dialog) {
        this.context = context;
        // Unlike the other constructor, accepts any Context and leaves activity null when the type
        // does not match.
        if (context instanceof BookDetailViewActivity) {
            this.activity = (BookDetailViewActivity)context;
        }
        this.storage = storage;
        this.dialog = dialog;
        this.fileMap = fileMap;
        this.sourceDir = storage.getBookDir(context);
        this.targetDir = context.getExternalFilesDir(null).getAbsolutePath()
                + "/" + BookFileDownloader.cacheFileName;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return moveFiles((Void[])params);
        } catch (EpubStyleException ex) {
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        try {
            showResult((Exception)result);
        } catch (EpubStyleException ex) {
        }
    }

    @Override
    public void onPreExecute() {
        try {
            super.onPreExecute();
            progressDialog = new LoadingDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog = null;
                }
            });
            progressDialog.show();
        } catch (EpubStyleException ex) {
        }
    }

    /**
     * Failure is returned rather than thrown, so it travels through the task to showResult.
     * Example: the book is 10 MB, the first file is 2 MB and the second is absent, so 12 MB of
     * internal space is required.
     */
    public Exception moveFiles(Void... arg0) {
        if (fileMap != null) {
            File targetDirFile = new File(targetDir);
            if (!targetDirFile.exists()) {
                // The return value of mkdirs is not checked; a failure surfaces later through
                // changeStorage.
                targetDirFile.mkdirs();
            }
            if (fileMap.containsKey(BookDetailKeys.FIRST_FILE_KEY)) {
                this.firstFile = fileMap.get(BookDetailKeys.FIRST_FILE_KEY);
                this.firstFileName = this.firstFile.getName();
            }
            if (fileMap.containsKey(BookDetailKeys.SECOND_FILE_KEY)) {
                this.secondFile = fileMap.get(BookDetailKeys.SECOND_FILE_KEY);
                this.secondFileName = this.secondFile.getName();
            }
        }
        long fileSize = storage.getFileSize(context);
        if (AppLog.DEBUG) {
            AppLog.logInfo(SubstringDecryptor.decode(55,"twic;ztrz`2+9!e|g") + fileSize);
        }
        // Only files that still exist on disk add to the required size.
        if (firstFile != null && firstFile.exists()) {
            fileSize += firstFile.length();
            if (AppLog.DEBUG) {
                AppLog.logInfo(StringDecryptor.decode("$=;8.\"9\r &4 \u0015=93w(8.3|g~",231) + firstFile.getAbsolutePath());
            }
        }
        if (secondFile != null && secondFile.exists()) {
            fileSize += secondFile.length();
            if (AppLog.DEBUG) {
                AppLog.logInfo(SubstringDecryptor.decode(5,"fsuzld\u007fC}hIy}w3dtb\u007f8#:") + secondFile.getAbsolutePath());
            }
        }
        boolean hasSpace = StorageSpaceChecker.hasEnoughSpace(fileSize, StorageConstants.INTERNAL_STORAGE,
                context.getApplicationContext());
        if (!hasSpace) {
            return new Exception();
        }
        // Receives the whole map, which may be null.
        boolean result = storage.changeStorage(fileMap, context);
        if (!result) {
            return new Exception();
        }
        return null;
    }

    /**
     * Runs on the UI thread and clears the application busy flag before branching.
     */
    public void showResult(Exception e) {
        progressDialog.dismiss();
        EpubApplication app = (EpubApplication)context.getApplicationContext();
        app.setBusy(false);
        // Success branch. A null e with changeDone already true falls through to the failure
        // branch instead.
        if (e == null && !changeDone) {
            if (sourceDir.isDirectory()) {
               FileUtil.deleteRecursively(sourceDir);
            } else {
               sourceDir.delete();
            }
            // Tests the full parent path as a string; for example, a parent "/x/abc" with dir name
            // "abc" matches, and the whole parent directory is removed.
            if (sourceDir.getParent().endsWith(storage.getDirName())) {
               FileUtil.deleteRecursively(sourceDir.getParentFile());
            }
            // Removes the original extra files after the successful move.
            if (firstFile != null) {
               firstFile.delete();
            }
            if (secondFile != null) {
               secondFile.delete();
            }
            // Swaps the buttons so the move to external storage is offered and the system-storage
            // button is hidden.
            if (activity != null) {
                activity.findViewById(R.id.ChangeExternalButton).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.ChangeSystemStorageButton).setVisibility(View.GONE);
            }
            new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.CHANGE_INTERNAL_STORAGE)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses only when an activity exists, but always records completion.
                        if (getActivity(StorageChangeTask.this) != null) {
                            dialog.dismiss();
                        }
                        setChangeDone(StorageChangeTask.this, true);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes every key and dismisses the dialog when an activity exists;
                        // otherwise returns false so the key is not consumed. The dialog is
                        // non-cancelable, so Back alone does not close it.
                        if (getActivity(StorageChangeTask.this) != null) {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                })
                .create()
                .show();
            // Skips the failure dialog below.
            return;
        } else {
            // Deletes any copies that reached the target directory, matched by file name, so a
            // partial move leaves nothing behind.
            File targetFirstFile = new File(targetDir + "/" + firstFileName);
            File targetSecondFile = new File(targetDir + "/" + secondFileName);
            if (targetFirstFile.exists()) {
                FileUtil.deleteRecursively(targetFirstFile);
            }
            if (targetSecondFile.exists()) {
                FileUtil.deleteRecursively(targetSecondFile);
            }
        }
        new AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(R.string.FAILED_INTERNAL_STORAGE)
            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity(StorageChangeTask.this) != null) {
                        dialog.dismiss();
                    }
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (getActivity(StorageChangeTask.this) != null) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            })
            .create()
            .show();
    }

    /**
     * Static accessor used by the anonymous dialog listeners.
     */
    public static BookDetailViewActivity getActivity(StorageChangeTask task) {
        return task.activity;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setChangeDone(StorageChangeTask task, boolean changeDone) {
        try {
            return task.changeDone = changeDone;
        } catch (EpubStyleException ex) {
            return false;
        }
    }
}
