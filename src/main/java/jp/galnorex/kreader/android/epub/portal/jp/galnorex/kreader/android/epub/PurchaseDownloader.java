package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfDao;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CacheFiles;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ErrorDialogs;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ErrorMessages;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookPaths;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;
import jp.cdjapan.ebook.android.R;

/**
 * 本文：購入・再ダウンロード時のダウンロード処理を担うクラス
 */
public class PurchaseDownloader {

    /**
     * 本文：コールバック未指定時に使う何もしないコールバック
     */
    private static final DownloadCallback NULL_CALLBACK = new DownloadCallback() {
        @Override
        public void onError() {
        }

        @Override
        public void onProgress() {
        }

        @Override
        public void onDone() {
        }

        @Override
        public void onUpdate() {
        }

        @Override
        public void onQuit() {
        }
    };

    public static int retryLimit = 16;

    private DownloadCallback callback;

    private boolean started;

    /**
     * 本文：購入・再ダウンロードした商品の商品コード
     */
    private String productCode;

    private boolean purchased;

    private DownloadTask downloadTask;

    private boolean ready;

    private final BookRecord session;

    private final BookRepository store;

    private final EpubDatabase repository;

    private final Activity activity;

    private final StorageConstants config;

    private PurchaseDownloader(BookRecord session, BookRepository store,
                               EpubDatabase repository, Activity activity,
                               StorageConstants config) {
        this.session = session;
        this.store = store;
        this.repository = repository;
        this.activity = activity;
        this.config = config;
    }

    public static PurchaseDownloader create(Activity activity, DownloadCallback callback) {
        PurchaseDownloader state = new PurchaseDownloader(null, null, null, activity, StorageConstants.DEFAULT);
        state.callback = callback;
        return state;
    }

    private static void deleteFiles(Context context, String... target) {
        for (int i = 0, l = target.length; i < l; i++) {
            context.deleteFile(target[i]);
        }
    }

    /**
     * 本文：許可されたURLの接頭辞または完全一致かを判定する
     */
    public static boolean isAllowedUrl(String url) {
        return url.startsWith(StringDecryptor.regionMatches(":\" \u000e", -50))
                || url.startsWith(BookPaths.ROOT_URL)
                || url.startsWith(BookshelfDao.URL_PREFIX)
                || url.startsWith(BookshelfDao.LOCAL_URL_PREFIX)
                || url.equals(PortalUrls.ENTRY_URL)
                || url.equals(SubstringDecryptor.substring(441, ""))
                || url.equals(SubstringDecryptor.substring(6, ""))
                || url.equals(StringDecryptor.regionMatches("", 5));
    }

    private static void downloadBook(Context context, String bookKey, String value, EpubDatabase database) {
        BookshelfDao dao = new BookshelfDao(context, bookKey, false);
        database.updateTriple(bookKey, dao.getIndex(), value);
    }

    public static String getBookKey(BookFileInfo info) {
        return info.getId() + info.getSuffix();
    }

    public static PurchaseDownloader createForActivity(Activity activity) {
        return new PurchaseDownloader(null, null, null, activity, null);
    }

    public static Activity getActivity(PurchaseDownloader downloadManager) {
        return downloadManager.activity;
    }

    public static PurchaseDownloader createWithStore(BookRecord session, BookRepository store, Activity activity,
                                                     StorageConstants config) {
        return new PurchaseDownloader(session, store, null, activity, config);
    }

    public static PurchaseDownloader createWithRepository(BookRecord session, EpubDatabase repository,
                                                          Activity activity) {
        return new PurchaseDownloader(session, null, repository, activity, StorageConstants.DEFAULT);
    }

    /**
     * 本文：アーカイブを展開して登録し、最後にアーカイブを削除する
     */
    public static void downloadAndExtract(Context context, EpubDatabase database, String value,
                                          String bookKey, String archiveName, DownloadResult result)
            throws IOException, MissingFileException {
        try {
            extractZipFiles(context, archiveName, bookKey);
            downloadBook(context, bookKey, value, database);
        } catch (IOException ex) {
            if (AppLog.DEBUG) {
                AppLog.logError(StringDecryptor.regionMatches("", -16) + ex);
            }
            throw ex;
        } catch (MissingFileException ex) {
            if (AppLog.DEBUG) {
                AppLog.logError(SubstringDecryptor.substring(1037, "") + archiveName);
            }
            throw ex;
        } finally {
            deleteFiles(context, archiveName);
        }
    }

    private final void checkSerialAndDownload() throws CancelException {
        try {
            activity.getApplicationContext()
                    .getSharedPreferences(StringDecryptor.regionMatches("*<)/3/;", 88), 0);
            SyncTask task = new SyncTask(activity.getApplicationContext(), store, null);
            switch (task.run(new Boolean(false))) {
                case SUCCESS:
                    break;
                default:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_14), false).show();
                    throw new CancelException();
            }
            SharedPreferences.Editor editor = activity.getApplicationContext()
                    .getSharedPreferences(StringDecryptor.regionMatches("v`usg{o", 4), 0).edit();
            editor.putBoolean(StringDecryptor.regionMatches("`yJjyk}Btag{gs", 9), false);
            editor.commit();
        } catch (ApiException ex) {
            if (AppLog.DEBUG) {
                AppLog.logInfoWithException(SubstringDecryptor.substring(66, ""), ex);
            }
            if (ex instanceof NoNetworkException) {
                ErrorDialogs.showSimpleError(activity, ex, null);
                return;
            }
            ErrorDialogs.showErrorDialog(activity, ex, null, ErrorMessages.ERROR_FP);
        }
    }

    private final void checkPurchaseStatus() throws CancelException {
        try {
            switch (DatabaseSyncTask.fetch(activity, repository)) {
                case SUCCESS:
                    return;
                default:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_15), false).show();
                    throw new CancelException();
            }
        } catch (ApiException ex) {
            if (AppLog.DEBUG) {
                AppLog.logInfoWithException(StringDecryptor.regionMatches("", -42), ex);
            }
            if (ex instanceof NoNetworkException) {
                ErrorDialogs.showSimpleError(activity, ex, null);
                return;
            }
            ErrorDialogs.showErrorDialog(activity, ex, null, ErrorMessages.ERROR_E2);
        }
    }

    private static void extractZipFiles(Context context, String archiveName, String bookKey)
            throws IOException, MissingFileException {
        ZipFile file = new ZipFile(context.getFileStreamPath(archiveName));
        extractEntry(context, file, SubstringDecryptor.substring(115, ""), BookshelfDao.dataFileName(bookKey));
        extractEntry(context, file, SubstringDecryptor.substring(22, ""), BookshelfDao.indexFileName(bookKey));
    }

    /**
     * 本文：ZIP内のエントリをアプリ領域のファイルへ書き出す
     */
    private static void extractEntry(Context context, ZipFile file, String entryName, String outputName)
            throws IOException, MissingFileException {
        ZipEntry entry = file.getEntry(entryName);
        if (entry == null) {
            throw new MissingFileException();
        }
        InputStream inputStream = file.getInputStream(entry);
        FileOutputStream stream = context.openFileOutput(outputName, 0);
        try {
            byte[] buffer = new byte[64];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                stream.write(buffer, 0, read);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (stream != null) {
                stream.close();
            }
        }
    }

    public void startAsync(DownloadCallback callback) {
        if (callback == null) {
            callback = NULL_CALLBACK;
        }
        this.callback = callback;
        this.downloadTask = new DownloadTask(this);
        this.downloadTask.executeOnLegacy(new Void[0]);
    }

    public StorageConstants getConfig() {
        return this.config;
    }

    public void cleanCache(DownloadCallback callback) {
        if (callback == null) {
            callback = NULL_CALLBACK;
        }
        this.callback = callback;
        ArrayList<String> fileNames = new ArrayList<>();
        fileNames = CacheFiles.listFileNames();
        new CacheCleanupTask(this, fileNames);
    }

    public void handleSerialCode() throws CancelException, PurchaseBlockedException {
        try {
            switch (ResultChecker.check(session.getBookId(), activity)) {
                case OK:
                    break;
                case RETRY:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_5), true).show();
                    throw new CancelException();
                case PURCHASE_REJECTED:
                case PURCHASE_BLOCKED:
                    throw new PurchaseBlockedException();
                case OUT_OF_STOCK:
                    createMessageDialog(activity.getString(R.string.OUT_OF_STOCK_SERIALCODE), false).show();
                    throw new CancelException();
                default:
                    throw new ApiException(SubstringDecryptor.substring(4, ""));
            }
        } catch (ApiException ex) {
            if (AppLog.DEBUG) {
                AppLog.logInfoWithException(StringDecryptor.regionMatches("", -33), ex);
            }
            if (ex instanceof NoNetworkException) {
                ErrorDialogs.showSimpleError(activity, ex, null);
            } else {
                ErrorDialogs.showErrorDialog(activity, ex, null, ErrorMessages.ERROR_N);
            }
            throw new CancelException();
        }
    }

    public DownloadTask getDownloadTask() {
        return this.downloadTask;
    }

    public Activity getHostActivity() {
        return this.activity;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void handlePurchase() throws CancelException, PurchaseBlockedException {
        try {
            switch (FormattedRequest.submitFormatted(session.getBookId(), activity)) {
                case OK:
                    break;
                case RETRY:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_5), true).show();
                    throw new CancelException();
                case PURCHASE_BLOCKED:
                    throw new PurchaseBlockedException();
                case OUT_OF_STOCK:
                    createMessageDialog(activity.getString(R.string.OUT_OF_STOCK_SERIALCODE), false).show();
                    throw new CancelException();
                case CART_ERROR:
                    createMessageDialog(activity.getString(R.string.ADD_TO_CART_PROCESS_10), false).show();
                    throw new CancelException();
                case PRODUCT_NOT_FOUND:
                    createMessageDialog(activity.getString(R.string.PRODUCT_NOTFOUND), false).show();
                    throw new CancelException();
                case FREE_PERIOD_ENDED:
                    createMessageDialog(activity.getString(R.string.END_FREE_PERIOD_PRODUCT), false).show();
                    throw new CancelException();
                default:
                    throw new ApiException(SubstringDecryptor.substring(-69, ""));
            }
        } catch (ApiException ex) {
            if (AppLog.DEBUG) {
                AppLog.logInfoWithException(SubstringDecryptor.substring(178, ""), ex);
            }
            if (ex instanceof NoNetworkException) {
                ErrorDialogs.showSimpleError(activity, ex, null);
            } else {
                ErrorDialogs.showErrorDialog(activity, ex, null, ErrorMessages.ERROR_FO);
            }
            throw new CancelException();
        }
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public BookRecord getSession() {
        return this.session;
    }

    public void start(DownloadCallback callback) {
        if (callback == null) {
            callback = NULL_CALLBACK;
        }
        this.callback = callback;
        this.downloadTask = new DownloadTask(this);
        this.downloadTask.executeOnLegacy(new Void[0]);
    }

    public boolean isReady() {
        return this.ready;
    }

    public void handleItemStatus() throws CancelException, PurchaseBlockedException {
        try {
            switch (CredentialRequestClient.submitCredentials(session.getBookId(), this.productCode, activity)) {
                case OK:
                    return;
                case RETRY:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_8), true).show();
                    throw new CancelException();
                case PURCHASE_BLOCKED:
                    throw new PurchaseBlockedException();
                case DOWNLOAD_ERROR:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_9), false).show();
                    throw new CancelException();
                case NOT_ALLOWED:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_23), false).show();
                    throw new CancelException();
                default:
                    throw new ApiException(StringDecryptor.regionMatches("", 133));
            }
        } catch (ApiException ex) {
            if (AppLog.DEBUG) {
                AppLog.logInfoWithException(SubstringDecryptor.substring(18, ""), ex);
            }
            if (ex instanceof NoNetworkException) {
                ErrorDialogs.showSimpleError(activity, ex, null);
            } else {
                ErrorDialogs.showErrorDialog(activity, ex, null, ErrorMessages.ERROR_EH);
            }
            throw new CancelException();
        }
    }

    public BookRepository getStore() {
        return this.store;
    }

    public EpubDatabase getRepository() {
        return this.repository;
    }

    public boolean isPurchased() {
        return this.purchased;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * 本文：認証済みなら購入状態の確認、それ以外はシリアル確認後にダウンロードする
     */
    public void startDownload() throws CancelException {
        if (session.isAccountVerified()) {
            checkPurchaseStatus();
            return;
        }
        if (session.getErrorText() != null && !session.isEnabled()) {
            throw new RuntimeException(SubstringDecryptor.substring(147, "") + session.getErrorText());
        }
        checkSerialAndDownload();
    }

    public void startDownloadTask(DownloadCallback callback) {
        if (callback == null) {
            callback = NULL_CALLBACK;
        }
        this.callback = callback;
        this.downloadTask = new DownloadTask(this);
        this.downloadTask.executeOnLegacy(new Void[0]);
    }

    public AlertDialog createDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(R.string.DOWNLOAD_21);
        builder.setPositiveButton(R.string.DOWNLOAD_25, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // リトライ処理
                startAsync(callback);
            }
        });
        builder.setNegativeButton(R.string.DOWNLOAD_27, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 画面閉じる
                activity.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void handleResult(DownloadQueue.Progress progress) throws CancelException {
        try {
            switch (IndexedRequestClient.fetchByIndex(session.getBookId(), progress.bookId, activity)) {
                case SUCCESS:
                    return;
                case DOWNLOADED:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_10), false).show();
                    throw new CancelException();
                case NOT_FOUND:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_13), false).show();
                    throw new CancelException();
                case BLOCKED:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_29), false).show();
                    throw new CancelException();
                case BLOCKED_OTHER:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_11), false).show();
                    throw new CancelException();
                case ERROR_MESSAGE:
                    createMessageDialog(activity.getString(R.string.DOWNLOAD_12), false).show();
                    throw new CancelException();
                default:
                    throw new ApiException(StringDecryptor.regionMatches("", 1457));
            }
        } catch (ApiException ex) {
            if (AppLog.DEBUG) {
                AppLog.logInfoWithException(StringDecryptor.regionMatches("", 1767), ex);
            }
            if (ex instanceof NoNetworkException) {
                ErrorDialogs.showSimpleError(activity, ex, null);
            } else {
                ErrorDialogs.showErrorDialog(activity, ex, null, ErrorMessages.ERROR_SV);
            }
            throw new CancelException();
        }
    }

    public boolean isStarted() {
        return this.started;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public DownloadCallback getCallback() {
        return this.callback;
    }

    /**
     * 本文：メッセージダイアログを生成する
     * retryable が true の場合はキャンセルと再試行の2ボタン、それ以外は1ボタン
     */
    public AlertDialog createMessageDialog(String message, boolean retryable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        if (retryable) {
            builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 画面閉じる
                    activity.finish();
                }
            });
            builder.setNegativeButton(R.string.DOWNLOAD_16, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // リトライ処理
                    startAsync(callback);
                }
            });
        } else {
            builder.setPositiveButton(R.string.DOWNLOAD_16, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 画面閉じる
                    activity.finish();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static class MissingFileException extends Exception {
    }

    public static class CancelException extends Exception {
    }

    /**
     * 本文：購入・再ダウンロード処理の進捗コールバック
     */
    public abstract static class DownloadCallback {
        public abstract void onError();

        public abstract void onProgress();

        public abstract void onDone();

        public abstract void onUpdate();

        public void onStart() {
            // 何もしない
        }

        public void reset() {
        }

        public abstract void onQuit();
    }
}
