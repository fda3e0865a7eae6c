package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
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
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.LoadingDialog;
import jp.cdjapan.ebook.android.R;

public class StorageCheckTask extends AsyncTaskWrapper {

    private boolean cancelled;
    private final Context context;
    private final BookFileInfo bookInfo;
    private final HashMap<String, File> fileMap;
    private BookDetailViewActivity activity;
    private final String storageDirectory;

    private Dialog progressDialog;
    private File cacheFile = null, secondCacheFile = null;
    private String firstFileName = null, secondFileName = null;
    private final File bookDirectory;

    public StorageCheckTask(Context context, final BookFileInfo bookInfo, final HashMap<String, File> fileMap) {

        this.context = context;
        this.activity = (BookDetailViewActivity) context;
        this.bookInfo = bookInfo;
        this.fileMap = fileMap;
        this.bookDirectory = bookInfo.getBookDirectory(context);

        SharedPreferences shared = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences pref = shared;
        String externalProvidedDirectoryPath = pref.getString(StringDecryptor.regionMatches("-%!+\u001f1%:", 1643), "");
        if (!externalProvidedDirectoryPath.endsWith(SubstringDecryptor.substring(4, "bljb{"))) {
            externalProvidedDirectoryPath = externalProvidedDirectoryPath + StringDecryptor.regionMatches("+Dhczfco#io{q>", 4)
                    + context.getPackageName() + SubstringDecryptor.substring(81, "~4:80%");
        }
        this.storageDirectory = externalProvidedDirectoryPath + "/" + BookFileDownloader.cacheFileName;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        this.progressDialog = new LoadingDialog(this.context);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                cancelled = true;
            }
        });
        this.progressDialog.show();
    }

    @Override
    public Object doInBackground(Object[] params) {

        return this.verifyStorage((Void[]) params);
    }

    public Exception verifyStorage(Void... params) {

        if (!StorageSpaceChecker.hasEnoughSpace(this.bookInfo.getFileSize(this.context), StorageConstants.MIN_FREE_SPACE, this.context.getApplicationContext())) {
            return new Exception();
        }

        SharedPreferences shared = this.context.getApplicationContext()
                .getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences pref = shared;
        String externalProvidedDirectoryPath = pref.getString(SubstringDecryptor.substring(2419, "5=93\u00079-2"), "");
        if (!externalProvidedDirectoryPath.endsWith(StringDecryptor.regionMatches("\u007fswyn", 185))) {
            // computed but not used further
            String directoryPath = externalProvidedDirectoryPath + SubstringDecryptor.substring(5, "*Gil{ebh\"jndp=")
                    + this.context.getPackageName() + SubstringDecryptor.substring(2025, "f,\" (=");
        }

        if (this.fileMap != null) {
            File folder = new File(this.storageDirectory);
            if (!folder.exists()) {
                new File(this.storageDirectory).mkdirs();
            }
            if (this.fileMap.containsKey(BookDetailKeys.FIRST_FILE_KEY)) {
                this.cacheFile = this.fileMap.get(BookDetailKeys.FIRST_FILE_KEY);
                this.firstFileName = this.cacheFile.getName();
            }
            if (this.fileMap.containsKey(BookDetailKeys.SECOND_FILE_KEY)) {
                this.secondCacheFile = this.fileMap.get(BookDetailKeys.SECOND_FILE_KEY);
                this.secondFileName = this.secondCacheFile.getName();
            }
        }
        long fileSize = bookInfo.getFileSize(this.context);
        if (this.cacheFile != null) {
            if (this.cacheFile.exists()) {
                fileSize += this.cacheFile.length();
            }
        }
        if (this.secondCacheFile != null) {
            if (this.secondCacheFile.exists()) {
                fileSize += this.secondCacheFile.length();
            }
        }

        if (!StorageSpaceChecker.hasEnoughSpace(fileSize, StorageConstants.MIN_FREE_SPACE, this.context.getApplicationContext())) {
            return new Exception();
        }

        if (!bookInfo.checkFiles(fileMap, this.context)) {
            return new Exception();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {

        this.handleResult((Exception) result);
    }

    public void handleResult(Exception result) {

        this.progressDialog.dismiss();
        ((EpubApplication) this.context.getApplicationContext()).setLoading(false);

        if (result != null || this.cancelled) {
            File first = new File(this.storageDirectory + "/" + this.firstFileName);
            File second = new File(this.storageDirectory + "/" + this.secondFileName);
            if (first.exists()) {
                FileUtils.deleteRecursively(first);
            }
            if (second.exists()) {
                FileUtils.deleteRecursively(second);
            }
            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this.context).setCancelable(false)
                    .setMessage(R.string.FAILED_EXTERNAL_STORAGE).setPositiveButton(R.string.OK, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            activity.processSelectedStorage("");
                        }
                    }).setOnKeyListener(new OnKeyListener() {

                        @Override
                        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                activity.processSelectedStorage("");
                            }
                            return false;
                        }
                    });
            errorBuilder.create().show();
        } else {
            if (this.bookDirectory.isDirectory()) {
                FileUtils.deleteRecursively(this.bookDirectory);
            } else {
                this.bookDirectory.delete();
            }
            if (this.bookDirectory.getParent().endsWith(this.bookInfo.getDirectoryName())) {
                FileUtils.deleteRecursively(this.bookDirectory.getParentFile());
            }
            if (this.cacheFile != null) {
                this.cacheFile.delete();
            }
            if (this.secondCacheFile != null) {
                this.secondCacheFile.delete();
            }
            this.activity.findViewById(R.id.ChangeExternalButton).setVisibility(View.GONE);
            this.activity.findViewById(R.id.ChangeSystemStorageButton).setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context).setCancelable(false)
                    .setMessage(R.string.CHANGE_EXTERNAL_STORAGE).setPositiveButton(R.string.OK, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            activity.processSelectedStorage(storageDirectory);
                        }
                    }).setOnKeyListener(new OnKeyListener() {

                        @Override
                        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                activity.processSelectedStorage(storageDirectory);
                            }
                            return false;
                        }
                    });
            builder.create().show();
        }
    }
}
