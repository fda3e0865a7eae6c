package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;

import com.talbeza.android.nfbookreader.epub.BookEPUB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.galnorex.kreader.android.epub.books.BookDetailViewActivity;
import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.Book;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfKey;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.PurchaseInfo;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.AccessLogAdapter;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookListAdapter;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DisplayFlagDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.HistoryAdapter;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.UpdateHistoryAdapter;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookDetailTask;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookOpenException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.OpenRequest;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ScreenTargets;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.StoragePaths;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UpdateChecker;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ChapterInfo;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ViewerOptions;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookCache;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookFileKeys;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ExternalBookRegistry;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.OpfParser;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ReaderApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ReaderState;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageSpace;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageType;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.ContinuationsPurchaseActivity;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PageViewActivity;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PreviousFlipperActivity;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.ZkBookInfo;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.ZkCipher;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.ZkException;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.ZkFiles;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.Chapter2;
import jp.cdjapan.ebook.android.R;

import org.json.JSONObject;

public class EpubBook implements Serializable, Book
{
    private static final long serialVersionUID = 1L;

    private long modifiedTime;
    private String authorName;
    private boolean bookmarked;
    private String edition;
    private String seriesName;
    private Integer downloadCount;
    private String seriesId;
    private Integer episodeNumber;
    private int pageCount;
    private String genre;
    private String category;
    private String displayTitle;
    private Date createdDate;
    private PurchaseInfo purchaseInfo;
    private Integer position;
    private String fileName;
    private String coverUrl;
    private String[] keywords;
    private BookEPUB.OMFPageViewType pageViewType;
    private String note;
    private String description;
    private Integer rating;
    private String folderName;
    private Date publishDate;
    private long accessTime;
    private String language;
    private boolean protectedFlag;
    private Integer sortOrder;
    private String resourceUrl;
    private boolean hidden;
    private Date lastOpened;
    private boolean newRelease;
    private Integer chapterCount;
    private boolean updated;
    private boolean pinned;
    private Date purchaseDate;
    private Date expireDate;
    private String uniqueKey;
    private String publisher;
    private String version;
    private long size;
    private Integer volume;
    private ChapterInfo[] chapters;
    private String thumbnailUrl;
    private Double price;
    private String bookId;
    private String path;
    private String title;
    private long fileSize;

    public EpubBook(String bookId) {
        this.bookId = bookId;
    }

    @Deprecated
    public EpubBook(String bookId, String title, String path, long fileSize)
    {
        this.bookId = bookId;
        this.path = path;
        this.title = title;
        this.fileSize = fileSize;
    }

    // True when the book file does not sit directly in a folder named after the book.
    private final boolean hasValidParent(Context context) {
        return !getFile(context).getParent().endsWith(getFolderName());
    }

    private final boolean copyToCacheDir(File source, Context context) {
        if (StringUtils.isEmpty(source.getName())) {
            return false;
        }
        String cacheDir = context.getFilesDir().getAbsolutePath() + "" + StoragePaths.cacheDir;
        if (!source.exists()) {
            return false;
        }
        if (!new File(cacheDir).exists()) {
            new File(cacheDir).mkdirs();
        }
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(source);
            fos = context.openFileOutput(source.getName(), 0);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            DebugLog.debug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("",
                    3) + new File(context.getFilesDir().getAbsolutePath() + "" + source.getName()).getAbsolutePath());
            DebugLog.debug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("",
                    125) + new File(cacheDir + "" + source.getName()).getAbsolutePath());
            if (FileUtils.copyFile(new File(context.getFilesDir().getAbsolutePath() + "/" + source.getName()),
                    cacheDir + "" + source.getName(), false)) {
                return true;
            }
            File copied = new File(context.getFilesDir().getAbsolutePath() + "/" + source.getName());
            if (copied.exists()) {
                copied.delete();
            }
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {}
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
    }

    private final boolean isValidBookFile(File file) {
        if (file.isDirectory()) {
            return file.listFiles().length > 0;
        }
        return file.exists() && file.canRead();
    }

    private final void launchFromBookList(final OpenRequest request, final Activity activity, BookDatabase database) {
        try {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(getBookId());
            AccessLogAdapter accessLog = new AccessLogAdapter(database.getDatabase());
            HistoryAdapter history = new HistoryAdapter(database.getDatabase());
            new BookDetailTask(arrayList, database, accessLog, history, activity, new BookDetailTask.Callback() {
                @Override
                public void onFinished() {
                    request.start();
                }
            }).executeOnLegacy(new Void[0]);
        } catch (SilentException x) {}
    }

    private final boolean moveToInternal(File sourceFile, Context context) {
        try {
            File destDir = context.getFilesDir();
            if (!sourceFile.getPath()
                    .endsWith(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("f,:>.",
                    232))) {
                sourceFile = new File(destDir.getAbsolutePath(), getFolderName());
                sourceFile.renameTo(new File(destDir,
                        getFolderName() + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5,
                        "+cw}k")));
            }
            File folder = new File(destDir.getAbsolutePath() + "/" + getFolderName());
            folder.mkdirs();
            File destFile = new File(destDir.getAbsolutePath(),
                    getFolderName() + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3, "-ause"));
            if (!destFile.renameTo(new File(folder, destFile.getName()))) {
                return false;
            }
            if (DebugLog.enabled) {
                DebugLog.info(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1485,
                        "") + sourceFile.getAbsolutePath());
            }
            return true;
        } catch (SilentException x) {}
        return false;
    }

    private final void startReaderWithIntent(Activity activity, Intent intent) {
        intent.putExtra(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6,
                "efdeoyOao|c"), activity.getClass());
        if (activity instanceof BookListActivity) {
            activity.startActivity(intent);
            ((BookListActivity) activity).onReaderLaunched();
            activity.finish();
        } else {
            activity.startActivity(intent);
        }
        System.gc();
    }

    private final boolean copyBookToInternal(File source, String dest, Context context) {
        if (source.isDirectory()) {
            File sourceDir = new File(source.getParent());
            File fileDepParent = new File(new File(dest).getParent());
            if (!fileDepParent.exists()) {
                fileDepParent.mkdirs();
            }
            FileUtils.copyDirectory(sourceDir, new File(dest));
            long destSize = getDirectorySize(new File(dest));
            long sourceSize = getDirectorySize(source.getParentFile());
            if (destSize == sourceSize) {
                return new File(dest).exists();
            }
            return false;
        }
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(source.getAbsolutePath()).getChannel();
            dst = new FileOutputStream(dest).getChannel();
            long sourceSize = source.length();
            long copySize = src.transferTo(0L, src.size(), dst);
            return sourceSize == copySize;
        } catch (FileNotFoundException e) {
            if (DebugLog.enabled) {
                DebugLog.error(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(4,
                        "") + e);
            }
            return false;
        } catch (IOException e) {
            if (DebugLog.enabled) {
                DebugLog.error(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(609,
                        "") + e);
            }
            return false;
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {}
            }
            if (dst != null) {
                try {
                    dst.close();
                } catch (IOException e) {}
            }
        }
    }

    @Deprecated
    public static void launchViewerFromIntent(Intent intent, DisplayFlagDatabase database, Activity activity) {
        String bookId = intent.getStringExtra(PageViewActivity.EXTRA_BOOK_ID);
        if (bookId == null) {
            return;
        }
        int value = intent.getIntExtra(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-16,
                "3$ !1;\"\u00079>?"), -1);
        int limit = intent.getIntExtra(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1023,
                "/afg@kphs"), Integer.MAX_VALUE);
        if (value == 1) {
            return;
        }
        if (isWithinLimit(value, limit)) {
            database.updateWithinLimit(bookId);
            ((ReaderApplication) activity.getApplication()).refreshBookshelf();
            return;
        }
        if (!isBeyondLimit(value, limit)) {
            return;
        }
        database.updateBeyondLimit(bookId);
        ((ReaderApplication) activity.getApplication()).refreshBookshelf();
    }

    private final long getDirectorySize(File directory) {
        long total = 0L;
        try {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                File child = files[i];
                long length;
                if (child.isFile()) {
                    length = child.length();
                } else {
                    length = getDirectorySize(child);
                }
                total += length;
            }
        } catch (Exception e) {}
        return total;
    }

    private static boolean isBeyondLimit(int value, int limit) {
        return limit <= value;
    }

    private final boolean copyDirsWithFallback(HashMap<String, File> hashMap, String saveUrl, Context context) {
        String cacheUrl = saveUrl + "" + StoragePaths.cacheDir;
        if (!new File(cacheUrl).exists()) {
            new File(cacheUrl).mkdirs();
        }
        try {
            HashMap hashDir = readStoredMap(context);
            if (hashMap == null) {
                return true;
            }
            if (hashMap.containsKey(BookFileKeys.PRIMARY)) {
                if (hashMap.get(BookFileKeys.PRIMARY) != null && hashMap.get(BookFileKeys.PRIMARY).exists()) {
                    if (!FileUtils.copyFile(hashMap.get(BookFileKeys.PRIMARY),
                            cacheUrl + "" + (String) hashDir.get(BookFileKeys.PRIMARY), true)) {
                        return false;
                    }
                }
            }
            if (hashMap.containsKey(BookFileKeys.SECONDARY)) {
                if (hashMap.get(BookFileKeys.SECONDARY) != null && hashMap.get(BookFileKeys.SECONDARY).exists()) {
                    if (!FileUtils.copyFile(hashMap.get(BookFileKeys.SECONDARY),
                            cacheUrl + "" + (String) hashDir.get(BookFileKeys.SECONDARY), true)) {
                        return false;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return true;
    }

    private final void clearBookFiles(Context context, BookDatabase database) {
        if (hasValidParent(context)) {
            context.deleteFile(getFolderName());
            context.deleteFile(getFolderName()
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("7\u007fki\u007f",
                    441));
        } else {
            File tmpFile = getFile(context);
            File bookFile = tmpFile.getParentFile();
            if (tmpFile.isDirectory()) {
                FileUtils.deleteDirectory(bookFile);
            } else {
                tmpFile.delete();
                bookFile.delete();
            }
        }
        if (isInAppDir(context) || isInExternalAppDir(context)) {
            File tmpFile = getFile(context);
            File bookFile = tmpFile.getParentFile();
            if (tmpFile.isDirectory()) {
                FileUtils.deleteDirectory(bookFile);
            } else {
                tmpFile.delete();
                bookFile.delete();
            }
        }
        ZkFiles.deleteBook(context, this);
        BookCache.remove(context, getBookId());
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ExternalBookRegistry.remove(getPreferenceKey(), sharedPreferences);
        setFolderName((String) null);
    }

    private static boolean isWithinLimit(int value, int limit) {
        return 1 < value && value < limit;
    }

    public static void launchActivitySafely(EpubBook book, Activity activity, Intent intent) {
        try {
            book.startReaderWithIntent(activity, intent);
        } catch (SilentException x) {}
    }

    public static void openBookSafely(EpubBook book, Activity activity, boolean isDefinedIntent) {
        try {
            book.openBook(activity, isDefinedIntent);
        } catch (SilentException x) {}
    }

    private final void openBook(final Activity activity, boolean isDefinedIntent) {
        File savePath = getFile(activity);
        if (!isHidden() && !isInExternalAppDir(activity) && !isInAppDir(activity) && hasValidParent(activity)) {
            if (!moveToInternal(savePath, activity)) {
                new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.FAILED_MODIFY_BOOK_FILE_TITLE)
                        .setMessage(R.string.FAILED_MODIFY_BOOK_FILE)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }).create().show();
                return;
            }
            savePath = getFile(activity);
        }
        if (0L == getFileSizeOnDisk(activity.getApplicationContext())) {
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.BOOK_1,
                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-26,
                    "n\u0002xxc"))).setPositiveButton(R.string.OK, null).show();
            return;
        }
        if (!isHidden() && (isInExternalAppDir(activity) || isInAppDir(activity))) {
            SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            if (!ExternalBookRegistry.verify(getPathKey(), getStoragePathKey(), activity, this, pref)) {
                new AlertDialog.Builder(activity).setCancelable(false).setMessage(R.string.FROM_SDBOOK_NOT_READ)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }).create().show();
                return;
            }
        }
        final Intent intent = new Intent(activity.getApplicationContext(), PageViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setData(Uri.fromFile(savePath));
        intent.putExtra(PageViewActivity.EXTRA_BOOK_ID, getBookId());
        intent.putExtra(PageViewActivity.EXTRA_BOOK, this);
        if (!isHidden()) {
            ZkBookInfo zkBook;
            try {
                zkBook = ZkFiles.open(activity,
                        isLoaded()
                        ? ZkFiles.openStream(activity.getApplicationContext(),
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("#-,/\u001a",
                        481) + bookId, purchaseInfo.getKeyIndex())
                        : ZkFiles.openStream(activity.getApplicationContext(),
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("icbeP",
                        139) + bookId, -1), bookId);
            } catch (FileNotFoundException fe) {
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.BOOK_1,
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-23,
                        "a\u000f{~d"))).setPositiveButton(R.string.OK, null).show();
                return;
            } catch (ZkException e) {
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.BOOK_1,
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(99,
                        "k\u0001uun"))).setPositiveButton(R.string.OK, null).show();
                return;
            }
            if (zkBook.hasExtraFiles()) {
                try {
                    HashMap<String, String> hashDir = readStoredMap(activity.getApplicationContext());
                    if (zkBook.needsPrimaryFile()) {
                        File notCheck = getBookFile(activity.getApplicationContext(),
                                hashDir.get(BookFileKeys.PRIMARY), null);
                        if (notCheck == null || !notCheck.exists()) {
                            new AlertDialog.Builder(activity)
                                    .setMessage(activity.getString(R.string.BOOK_1,
                                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("~\u0012hms",
                                    -10))).setPositiveButton(R.string.OK, null).show();
                            return;
                        }
                    }
                    if (zkBook.needsSecondaryFile()) {
                        File notCheck = getBookFile(activity.getApplicationContext(),
                                hashDir.get(BookFileKeys.SECONDARY), null);
                        if (notCheck == null || !notCheck.exists()) {
                            new AlertDialog.Builder(activity)
                                    .setMessage(activity.getString(R.string.BOOK_1,
                                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(165,
                                    "-C7= "))).setPositiveButton(R.string.OK, null).show();
                            return;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(R.string.BOOK_1,
                            jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(",@61!",
                            4))).setPositiveButton(R.string.OK, null).show();
                    return;
                }
            }
            intent.putExtra(PageViewActivity.EXTRA_PRODUCT_ID, zkBook.getProductId());
            String opf = zkBook.getPackage().getOpf();
            intent.putExtra(PageViewActivity.EXTRA_OPF_INFO, OpfParser.parse(opf));
            intent.putExtra(PageViewActivity.EXTRA_COVER_URL, zkBook.getCoverUrl());
            intent.putExtra(PageViewActivity.EXTRA_ZK_KEY, zkBook.getKey());
            intent.putExtra(PageViewActivity.EXTRA_OPF, opf);
        }
        if (isDefinedIntent) {
            ViewerOptions option = PreviousFlipperActivity.viewerOptions;
            intent.putExtra(PageViewActivity.EXTRA_HAS_VIEWER_OPTIONS, true);
            intent.putExtra(PageViewActivity.EXTRA_OPTION_PAGE, option.getPage());
            intent.putExtra(PageViewActivity.EXTRA_OPTION_CHAPTER, option.getChapter());
            intent.putExtra(PageViewActivity.EXTRA_OPTION_OFFSET, option.getOffset());
            intent.putExtra(PageViewActivity.EXTRA_OPTION_LENGTH, option.getLength());
            intent.putExtra(PageViewActivity.EXTRA_OPTION_MODE, option.getMode());
        } else {
            intent.putExtra(PageViewActivity.EXTRA_HAS_VIEWER_OPTIONS, false);
        }
        final DatabaseHelper dbHelper = new DatabaseHelper(activity.getApplicationContext());
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        AccessLogAdapter accessLog = new AccessLogAdapter(db);
        BookListAdapter database = new BookListAdapter(db);
        intent.putExtra(PageViewActivity.EXTRA_READ_FLAG, database.getReadFlag(bookId));
        long currentTime = new Date().getTime();
        String encryptedTimestamp = null;
        try {
            encryptedTimestamp = ZkCipher.encrypt(String.valueOf(currentTime));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        accessLog.setLastAccess(encryptedTimestamp);
        UpdateHistoryAdapter updateHistory = new UpdateHistoryAdapter(db);
        UpdateChecker.check(activity, updateHistory, getBookId(), true, new UpdateChecker.Callback() {
            @Override
            public void onChecked(boolean hasUpdate) {
                launchActivitySafely(EpubBook.this, activity, intent);
                dbHelper.close();
                db.close();
            }
        });
    }

    @Override
    public void open(Activity activity) throws BookOpenException {
        try {
            openFromShelf(null, activity);
        } catch (SilentException x) {}
    }

    @Override
    public void setVolume(Integer volume) {
        try {
            this.volume = volume;
        } catch (SilentException x) {}
    }

    @Override
    public void setSeriesName(String seriesName) {
        try {
            this.seriesName = seriesName;
        } catch (SilentException x) {}
    }

    @Override
    public void setPurchaseDate(Date purchaseDate) {
        try {
            this.purchaseDate = purchaseDate;
        } catch (SilentException x) {}
    }

    @Override
    public boolean isNewRelease() {
        return newRelease;
    }

    @Override
    @Deprecated
    public boolean isOnExternalStorage(Context context) {
        return false;
    }

    @Override
    public Integer getRating() {
        return rating;
    }

    @Override
    public String getPublisher() {
        return publisher;
    }

    @Override
    @Deprecated
    public String getPathKey() {
        try {
            return path + "" + size;
        } catch (SilentException x) {
            return null;
        }
    }

    @Override
    public void setPageCount(int pageCount) {
        try {
            this.pageCount = pageCount;
        } catch (SilentException x) {}
    }

    @Override
    public void setPageViewType(String pageViewType) {
        try {
            if (StringUtils.isEmpty(pageViewType)) {
                this.pageViewType = null;
                return;
            }
            this.pageViewType = BookEPUB.OMFPageViewType.valueOf(pageViewType);
        } catch (SilentException x) {}
    }

    @Override
    @Deprecated
    public boolean isInInternalStorage(Context context) {
        return false;
    }

    @Override
    public BookEPUB.OMFPageViewType getPageViewType() {
        try {
            if (this.pageViewType == null) {
                return BookEPUB.OMFPageViewType.PORTRAIT_SINGLE;
            }
            return this.pageViewType;
        } catch (SilentException x) {
            return null;
        }
    }

    // Tries each known storage location in turn until one holds the book file or folder.
    @Override
    public File getFile(Context context) {
        File file = new File(context.getFilesDir() + "/" + getFolderName());
        String cacheUrl = context.getApplicationContext().getSharedPreferences(context.getPackageName(), 0)
                .getString(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3,
                "emicWi}b"), "");
        if (!file.isFile()) {
            file = new File(context.getFilesDir() + "/" + getFolderName()
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(193, "o'31'"));
            if (!file.isFile()) {
                file = new File(context.getFilesDir() + "/" + getFolderName() + "/" + getFolderName()
                        + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6, "(bx|h"));
                if (!file.isFile() && !file.isDirectory()
                        && Environment.getExternalStorageState()
                        .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("hirf}oo",
                        5))) {
                    file = new File(context.getExternalFilesDir(null),
                            jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\"",
                            13) + getFolderName() + "/" + getFolderName()
                            + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("(bx|h",
                            38));
                    if (!file.isFile() && !file.isDirectory()) {
                        file = new File(context.getFilesDir()
                                + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("+",
                                4) + getFolderName() + "/" + getFolderName()
                                + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("+cw}k",
                                5));
                        if (!file.isFile() && !file.isDirectory()) {
                            file = new File(Environment.getExternalStorageDirectory(),
                                    context.getPackageName()
                                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("t",
                                    891) + "" + getFolderName() + "/" + getFolderName()
                                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(153,
                                    "7\u007fki\u007f"));
                            if (!file.isFile() && !file.isDirectory()) {
                                file = new File(cacheUrl
                                        + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6,
                                        ")"),
                                        getFolderName() + "/" + getFolderName()
                                        + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u007f7#!7",
                                        2257));
                                if (!file.isFile() && !file.isDirectory()) {
                                    file = new File(cacheUrl
                                            + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-40,
                                            "w"),
                                            context.getPackageName()
                                            + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(48,
                                            "?") + getFolderName() + "/" + getFolderName()
                                            + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(")my\u007fi",
                                            3111));
                                    if (!file.isFile() && !file.isDirectory()) {
                                        file = new File(cacheUrl,
                                                context.getPackageName()
                                                + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(")",
                                                6) + "" + getFolderName() + "/" + getFolderName()
                                                + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("(bx|h",
                                                6));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (DebugLog.enabled) {
            DebugLog.info(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("",
                    837) + file.getAbsolutePath());
        }
        return file;
    }

    @Override
    public File getBookFile(Context context, String targetPath, StorageType storageType) {
        String cacheDir = StoragePaths.cacheDir;
        String p = context.getApplicationContext().getSharedPreferences(context.getPackageName(), 0)
                .getString(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-56,
                ". &.\u001c,:'"), "");
        File file = null;
        if (storageType != null) {
            switch (storageType) {
            case SD_CARD:
                if (!p.endsWith(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(4,
                        "bljb{"))) {
                    p = p + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("%Jbi|`yu=wuaw8",
                            138) + context.getPackageName()
                            + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\"hf|ta",
                            1037);
                }
                return new File(p + "" + cacheDir + "" + targetPath);
            case EXTERNAL_FILES:
                return new File(context.getExternalFilesDir(null) + "" + cacheDir + "" + targetPath);
            case INTERNAL:
                return new File(context.getFilesDir() + "" + cacheDir + "" + targetPath);
            default:
                return file;
            }
        }
        File bookFile = new File(context.getFilesDir() + "" + cacheDir + "" + targetPath);
        if (!bookFile.isFile()) {
            bookFile = new File(context.getExternalFilesDir(null) + "" + cacheDir + "" + targetPath);
            if (!bookFile.isFile()) {
                if (!p.endsWith(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("115?(",
                        87))) {
                    p = p + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("c\u000c +\">;7{17#9v",
                            -20) + context.getPackageName()
                            + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("8~pv~o",
                            1175);
                }
                bookFile = new File(p + "" + cacheDir + "" + targetPath);
                if (!bookFile.isFile()) {
                    return file;
                }
            }
        }
        return bookFile;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public HashMap<String, String> readStoredMap(Context context, BookDatabase extDbAdaptor)
            throws UnsupportedEncodingException {
        SQLiteDatabase db = null;
        if (extDbAdaptor == null) {
            db = new DatabaseHelper(context).getWritableDatabase();
            extDbAdaptor = new BookListAdapter(db);
        }
        try {
            HashMap<String, String> hashMapFromJson = extDbAdaptor.getBookValues(this, context);
            HashMap<String, String> hashDir = new HashMap<>();
            if (hashMapFromJson == null) {
                return null;
            }
            Iterator<Map.Entry<String, String>> iter = hashMapFromJson.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String path = ZkCipher.decrypt(URLDecoder.decode(entry.getValue(),
                        jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(154, "ooz0&")));
                hashDir.put(entry.getKey(), path);
            }
            return hashDir;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public void setCategory(String category) {
        try {
            this.category = category;
        } catch (SilentException x) {}
    }

    @Override
    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        try {
            this.purchaseInfo = purchaseInfo;
        } catch (SilentException x) {}
    }

    @Override
    public boolean isLoaded() {
        try {
            if (this.purchaseInfo == null) {
                return false;
            }
            return this.purchaseInfo.isAvailable();
        } catch (SilentException x) {
            return false;
        }
    }

    @Override
    @Deprecated
    public boolean copyTo(File source, String destination, Context context) {
        return false;
    }

    @Override
    public Double getPrice() {
        return price;
    }

    @Override
    public String getDisplayTitle() {
        return displayTitle;
    }

    @Override
    public void setBookId(String bookId) {
        try {
            this.bookId = bookId;
        } catch (SilentException x) {}
    }

    @Override
    public void setDownloadCount(Integer downloadCount) {
        try {
            this.downloadCount = downloadCount;
        } catch (SilentException x) {}
    }

    @Override
    public void setEdition(String edition) {
        try {
            this.edition = edition;
        } catch (SilentException x) {}
    }

    @Override
    public void setUpdated(boolean updated) {
        try {
            this.updated = updated;
        } catch (SilentException x) {}
    }

    @Override
    public boolean isDownloaded(Context context) {
        try {
            if (getFolderName() == null) {
                return false;
            }
            return isValidBookFile(getFile(context));
        } catch (SilentException x) {
            return false;
        }
    }

    public ChapterInfo[] getChapters() {
        return chapters;
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }

    @Override
    public boolean hasExpireDate() {
        return expireDate != null;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public String getDownloadPath(Context context) {
        return getPath();
    }

    @Override
    public void setRating(Integer rating) {
        try {
            this.rating = rating;
        } catch (SilentException x) {}
    }

    @Override
    public void setDescription(String description) {
        try {
            this.description = description;
        } catch (SilentException x) {}
    }

    @Override
    public boolean hasMoreVolumes() {
        int chapterTotal;
        int volumeTotal;
        try {
            if (getChapterCount() == null || getVolume() == null) {
                return false;
            }
            chapterTotal = getChapterCount();
            volumeTotal = getVolume();
        } catch (SilentException x) {
            return false;
        }
        return chapterTotal < volumeTotal;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public void setNote(String note) {
        try {
            this.note = note;
        } catch (SilentException x) {}
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Date getModifiedDate() {
        try {
            return new Date(modifiedTime);
        } catch (SilentException x) {
            return null;
        }
    }

    @Override
    public int getRemainingDays(Context context, Time time) {
        long today;
        if (time == null) {
            today = new Date().getTime();
        } else {
            today = time.toMillis(true);
        }
        long result = (getExpireDate().getTime() - today) / 86400000L;
        if (today > getExpireDate().getTime()) {
            setExpireDate(null);
            return -1;
        }
        return (int) result;
    }

    @Override
    public void setEpisodeNumber(Integer episodeNumber) {
        try {
            this.episodeNumber = episodeNumber;
        } catch (SilentException x) {}
    }

    @Override
    public void setGenre(String genre) {
        try {
            this.genre = genre;
        } catch (SilentException x) {}
    }

    @Override
    public void setPublishDate(Date publishDate) {
        try {
            this.publishDate = publishDate;
        } catch (SilentException x) {}
    }

    @Override
    public String[] getKeywords() {
        return keywords;
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    @Override
    public void setAuthorName(String authorName) {
        try {
            this.authorName = authorName;
        } catch (SilentException x) {}
    }

    @Override
    public void openWithDetails(BookDatabase database, final Activity activity, final boolean isDefinedIntent)
            throws BookOpenException {
        final DatabaseHelper dbHelper = new DatabaseHelper(activity.getApplicationContext());
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (database == null) {
            database = new BookListAdapter(db);
        }
        try {
            database.checkVersion(getBookId());
        } catch (Exception e) {
            new AlertDialog.Builder(activity).setMessage(R.string.BOOKSHELF_SET_FAILD_VERSION_UP)
                    .setPositiveButton(R.string.OK, null).show();
            return;
        }
        if (!isDownloaded(activity)) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (db != null) {
                db.close();
            }
            new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.BOOK_1, ""))
                    .setPositiveButton(R.string.OK, null).show();
            throw new BookOpenException(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("",
                    32));
        }
        launchFromBookList(new OpenRequest(this, database, activity, new OpenRequest.Listener() {
            @Override
            public void onReady() {
                dbHelper.close();
                db.close();
                openBookSafely(EpubBook.this, activity, isDefinedIntent);
            }
        }), activity, database);
    }

    @Override
    public void setBookmarked(boolean bookmarked) {
        try {
            this.bookmarked = bookmarked;
        } catch (SilentException x) {}
    }

    @Override
    public String getAccessTimeString() {
        try {
            Time time = new Time();
            time.set(accessTime);
            return time.format3339(false);
        } catch (SilentException x) {
            return null;
        }
    }

    @Override
    public boolean isUpdated() {
        return updated;
    }

    @Override
    public String getLabel() {
        return jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("ftpd",
                131);
    }

    @Override
    public void setAccessTime(long accessTime) {
        try {
            this.accessTime = accessTime;
        } catch (SilentException x) {}
    }

    @Override
    public void setSeriesId(String seriesId) {
        try {
            this.seriesId = seriesId;
        } catch (SilentException x) {}
    }

    @Override
    public void setPinned(boolean pinned) {
        try {
            this.pinned = pinned;
        } catch (SilentException x) {}
    }

    @Override
    public String getPreferenceKey() {
        try {
            return jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("1>%\u0002",
                    -6) + bookId;
        } catch (SilentException x) {
            return null;
        }
    }

    @Override
    public void setChapterCount(Integer chapterCount) {
        try {
            this.chapterCount = chapterCount;
        } catch (SilentException x) {}
    }

    @Override
    public void setUniqueKey(String uniqueKey) {
        try {
            this.uniqueKey = uniqueKey;
        } catch (SilentException x) {}
    }

    @Override
    public boolean isInAppDir(Context context) {
        try {
            String absolutePath = getFile(context).getAbsolutePath();
            String storagePath = context.getApplicationContext().getSharedPreferences(context.getPackageName(), 0)
                    .getString(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1113,
                    "?379\r?+("), "");
            if (TextUtils.isEmpty(storagePath)) {
                return false;
            }
            return absolutePath.startsWith(storagePath);
        } catch (SilentException x) {
            return false;
        }
    }

    @Override
    public boolean moveToStorage(HashMap<String, File> hashMap, File file, String storagePath, Context context) {
        long bookSize = 0L;
        if (hashMap != null) {
            if (hashMap.get(BookFileKeys.PRIMARY) != null && hashMap.get(BookFileKeys.PRIMARY).exists()) {
                bookSize = 0L + hashMap.get(BookFileKeys.PRIMARY).length();
            }
            if (hashMap.get(BookFileKeys.SECONDARY) != null && hashMap.get(BookFileKeys.SECONDARY).exists()) {
                bookSize += hashMap.get(BookFileKeys.SECONDARY).length();
            }
        }
        if (!StorageSpace.hasSpaceAt(bookSize + getFileSizeOnDisk(context), storagePath, context)) {
            return false;
        }
        File savePath;
        if (file.isDirectory()) {
            savePath = new File(storagePath
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5,
                    "*") + getFolderName());
        } else {
            String dirName = storagePath
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("p",
                    -1) + getFolderName();
            String name;
            if (file.getName()
                    .endsWith(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("f,:>.",
                    104))) {
                name = file.getName();
            } else {
                name = file.getName()
                        + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3,
                        "-ause");
            }
            savePath = new File(dirName, name);
            savePath.getParentFile().mkdirs();
        }
        if (!copyDirsWithFallback(hashMap, storagePath, context)) {
            return false;
        }
        if (!copyBookToInternal(file, savePath.getAbsolutePath(), context)) {
            return false;
        }
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (!hasValidParent(context)) {
            file.getParentFile().delete();
        }
        return ExternalBookRegistry.register(getStoragePathKey(), this, context, shared);
    }

    @Override
    public Integer getDownloadCount() {
        return downloadCount;
    }

    @Override
    public Date getPublishDate() {
        return publishDate;
    }

    @Override
    public void setPosition(Integer position) {
        try {
            this.position = position;
        } catch (SilentException x) {}
    }

    @Override
    public boolean moveToExternalFilesDir(HashMap<String, File> hashMap, Context context) {
        File file = getFile(context);
        long bookSize = 0L;
        if (hashMap != null) {
            if (hashMap.get(BookFileKeys.PRIMARY) != null && hashMap.get(BookFileKeys.PRIMARY).exists()) {
                bookSize = 0L + hashMap.get(BookFileKeys.PRIMARY).length();
            }
            if (hashMap.get(BookFileKeys.SECONDARY) != null && hashMap.get(BookFileKeys.SECONDARY).exists()) {
                bookSize += hashMap.get(BookFileKeys.SECONDARY).length();
            }
        }
        if (!Environment.getExternalStorageState()
                .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(100,
                ")*3)<,."))) {
            return false;
        }
        if (!StorageSpace.hasSpace(bookSize + getFileSizeOnDisk(context), StorageType.EXTERNAL_FILES,
                context.getApplicationContext())) {
            return false;
        }
        File savePath;
        if (file.isDirectory()) {
            savePath = new File(context.getExternalFilesDir(null)
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(12,
                    "#") + getFolderName());
        } else {
            String dirName = context.getExternalFilesDir(null)
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3021,
                    "b") + getFolderName();
            String name;
            if (file.getName()
                    .endsWith(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6,
                    "(bx|h"))) {
                name = file.getName();
            } else {
                name = file.getName()
                        + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("1eqwa",
                        159);
            }
            savePath = new File(dirName, name);
            savePath.getParentFile().mkdirs();
        }
        if (!copyDirsWithFallback(hashMap, context.getExternalFilesDir(null).getAbsolutePath(), context)) {
            return false;
        }
        if (!copyBookToInternal(file, savePath.getAbsolutePath(), context)) {
            return false;
        }
        SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), 0);
        if (!hasValidParent(context)) {
            file.getParentFile().delete();
        }
        return ExternalBookRegistry.register(getStoragePathKey(), this, context, shared);
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public String findStorageRoot(Context context) {
        File file = getFile(context);
        while (true) {
            if (file.getName()
                    .equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u007fswyn",
                    153))) {
                return file.getAbsolutePath();
            }
            if (file.getName().equals(context.getPackageName())) {
                return null;
            }
            file = file.getParentFile();
        }
    }

    @Override
    public void setModifiedTime(long modifiedTime) {
        try {
            this.modifiedTime = modifiedTime;
        } catch (SilentException x) {}
    }

    @Override
    public void setVersion(String version) {
        try {
            this.version = version;
        } catch (SilentException x) {}
    }

    @Override
    public String getResourceUrl() {
        return resourceUrl;
    }

    @Override
    public Integer getVolume() {
        return volume;
    }

    @Override
    public HashMap<String, String> readStoredMap(Context context) throws UnsupportedEncodingException {
        try {
            return readStoredMap(context, null);
        } catch (SilentException x) {
            return null;
        }
    }

    @Override
    public void remove(Context context, BookDatabase database) {
        try {
            if (getFolderName() == null) {
                return;
            }
            database.deleteFilePaths(this, context);
            clearBookFiles(context, database);
            database.delete(this);
        } catch (SilentException x) {}
    }

    @Override
    public void setThumbnailUrl(String thumbnailUrl) {
        try {
            this.thumbnailUrl = thumbnailUrl;
        } catch (SilentException x) {}
    }

    @Override
    public long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public long getAccessTime() {
        return accessTime;
    }

    @Override
    public String getEdition() {
        return edition;
    }

    @Override
    public void openPreview(Uri uri, JSONObject omfDoc, Activity activity, ZkBookInfo zkBookDetails)
            throws BookOpenException {
        try {
            ReaderState.reset();
            Intent intent = new Intent(activity, PreviousFlipperActivity.class);
            intent.putExtra(PreviousFlipperActivity.EXTRA_BOOK_ID, bookId);
            intent.putExtra(PreviousFlipperActivity.EXTRA_BOOKSHELF_KEY, new BookshelfKey(bookId));
            intent.putExtra(PreviousFlipperActivity.EXTRA_DETAIL_JSON, omfDoc.toString());
            if (activity instanceof BookDetailViewActivity) {
                intent.putExtra(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u007f|rsesAoevu",
                        28), activity.getClass());
                Serializable caller = ScreenTargets.Detail.CALLER;
                intent.putExtra(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("bcoh`tTk{onb",
                        1), caller);
            } else if (!(activity instanceof ContinuationsPurchaseActivity)) {
                intent.putExtra(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("\u007f|rs%3\u0001/%65",
                        60), activity.getClass());
            }
            if (uri != null) {
                intent.putExtra(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(135,
                        "rz`"), uri);
            }
            intent.putExtra(PreviousFlipperActivity.EXTRA_PRODUCT_ID, zkBookDetails.getProductId());
            intent.putExtra(PreviousFlipperActivity.EXTRA_COVER_URL, zkBookDetails.getCoverUrl());
            if (activity instanceof BookListActivity && uri != null) {
                String urlQuery = uri.getQueryParameter(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3,
                        "sebc"));
                if (!StringUtils.isEmpty(urlQuery)) {
                    intent.putExtra(PreviousFlipperActivity.EXTRA_QUERY_VALUE, urlQuery);
                }
            }
            activity.startActivity(intent);
        } catch (SilentException x) {}
    }

    @Override
    public void setExpireDate(Date expireDate) {
        try {
            this.expireDate = expireDate;
        } catch (SilentException x) {}
    }

    @Override
    public void setHidden(boolean hidden) {
        try {
            this.hidden = hidden;
        } catch (SilentException x) {}
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setResourceUrl(String resourceUrl) {
        try {
            this.resourceUrl = resourceUrl;
        } catch (SilentException x) {}
    }

    @Override
    public void setNewRelease(boolean newRelease) {
        try {
            this.newRelease = newRelease;
        } catch (SilentException x) {}
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getModifiedTimeString() {
        try {
            Time time = new Time();
            time.set(modifiedTime);
            return time.format3339(false);
        } catch (SilentException x) {
            return null;
        }
    }

    @Override
    public Date getPurchaseDate() {
        return purchaseDate;
    }

    @Override
    public Integer getPosition() {
        return position;
    }

    @Override
    public boolean isBookmarked() {
        return bookmarked;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public void setFileSize(Long fileSize) {
        try {
            this.fileSize = fileSize;
        } catch (SilentException x) {}
    }

    @Override
    public void setCoverUrl(String coverUrl) {
        try {
            this.coverUrl = coverUrl;
        } catch (SilentException x) {}
    }

    @Override
    public void setProtectedFlag(boolean protectedFlag) {
        try {
            this.protectedFlag = protectedFlag;
        } catch (SilentException x) {}
    }

    @Override
    public Integer getSortOrder() {
        return sortOrder;
    }

    @Override
    public Date getExpireDate() {
        return expireDate;
    }

    @Override
    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    @Override
    public long getFileSizeOnDisk(Context context) {
        try {
            File tmpFile = getFile(context);
            if (tmpFile.isDirectory()) {
                return getDirectorySize(tmpFile);
            }
            return getFile(context).length();
        } catch (SilentException x) {
            return 0L;
        }
    }

    @Override
    public String getStoragePathKey() {
        try {
            return jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("cua~H",
                    -109) + bookId + "" + size;
        } catch (SilentException x) {
            return null;
        }
    }

    @Override
    public void removeFiles(Context context, BookDatabase database) {
        try {
            if (getFolderName() == null) {
                return;
            }
            database.deleteFilePaths(this, context);
            clearBookFiles(context, database);
            database.clearDownload(this);
        } catch (SilentException x) {}
    }

    @Override
    public void setSortOrder(Integer sortOrder) {
        try {
            this.sortOrder = sortOrder;
        } catch (SilentException x) {}
    }

    @Override
    public void setTitle(String title) {
        try {
            this.title = title;
        } catch (SilentException x) {}
    }

    @Override
    public void copyToAppData(HashMap<String, File> hashMap, File file, Context context) throws IOException {
        if (hashMap != null) {
            if (hashMap.containsKey(BookFileKeys.PRIMARY) && hashMap.get(BookFileKeys.PRIMARY).exists()) {
                if (!copyToCacheDir(hashMap.get(BookFileKeys.PRIMARY), context)) {
                    throw new IOException();
                }
            }
            if (hashMap.containsKey(BookFileKeys.SECONDARY) && hashMap.get(BookFileKeys.SECONDARY).exists()) {
                if (!copyToCacheDir(hashMap.get(BookFileKeys.SECONDARY), context)) {
                    throw new IOException();
                }
            }
        }
        File sourceDir = new File(file.getParent());
        File destDir = new File(context.getApplicationInfo().dataDir
                + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(429,
                "\"hf|ta<") + sourceDir.getName());
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        if (file.isDirectory()) {
            FileUtils.copyDirectory(sourceDir, new File(destDir.getPath()));
        } else {
            FileOutputStream fos = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                fos = new FileOutputStream(destDir.getPath() + "/" + file.getName());
                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {}
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {}
                }
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), 0).edit();
        editor.remove(bookId);
        editor.commit();
    }

    @Override
    public void setKeywords(String[] keywords) {
        try {
            this.keywords = keywords;
        } catch (SilentException x) {}
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setLanguage(String language) {
        try {
            this.language = language;
        } catch (SilentException x) {}
    }

    @Override
    public boolean isInExternalAppDir(Context context) {
        String absolutePath = getFile(context).getAbsolutePath();
        if (absolutePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + context.getPackageName()
                + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("j .$,9",
                101))) {
            return true;
        }
        return absolutePath.startsWith(context.getExternalFilesDir(null).getAbsolutePath()
                + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(6,
                ")"));
    }

    @Override
    public Integer getChapterCount() {
        return chapterCount;
    }

    @Override
    @Deprecated
    public void restore(File dest, Context context) throws IOException {
    }

    @Override
    public void setPrice(Double price) {
        try {
            this.price = price;
        } catch (SilentException x) {}
    }

    @Override
    public void setDisplayTitle(String displayTitle) {
        try {
            this.displayTitle = displayTitle;
        } catch (SilentException x) {}
    }

    @Override
    public boolean moveToSdCard(HashMap<String, File> hashMap, Context context) {
        File file = getFile(context);
        long bookSize = 0L;
        if (hashMap != null) {
            if (hashMap.get(BookFileKeys.PRIMARY) != null && hashMap.get(BookFileKeys.PRIMARY).exists()) {
                bookSize = 0L + hashMap.get(BookFileKeys.PRIMARY).length();
            }
            if (hashMap.get(BookFileKeys.SECONDARY) != null && hashMap.get(BookFileKeys.SECONDARY).exists()) {
                bookSize += hashMap.get(BookFileKeys.SECONDARY).length();
            }
        }
        if (!StorageSpace.hasSpace(bookSize + getFileSizeOnDisk(context), StorageType.SD_CARD, context)) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName(), 0);
        String cacheUrl = sharedPreferences.getString(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(175,
                "iy}wCua~"), "");
        if (!cacheUrl.endsWith(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(31,
                "yimgp"))) {
            cacheUrl = cacheUrl
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("&Keh\u007faft>vr`t9",
                    41) + context.getPackageName()
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("~4:80%",
                    369);
        }
        File savePath;
        if (file.isDirectory()) {
            savePath = new File(cacheUrl
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3,
                    ",") + getFolderName());
        } else {
            String dirName = cacheUrl
                    + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("j",
                    357) + getFolderName();
            String name;
            if (file.getName()
                    .endsWith(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(96,
                    "n$26&"))) {
                name = file.getName();
            } else {
                name = file.getName()
                        + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("-ause",
                        3);
            }
            savePath = new File(dirName, name);
            savePath.getParentFile().mkdirs();
        }
        if (!copyDirsWithFallback(hashMap, cacheUrl, context)) {
            return false;
        }
        if (!copyBookToInternal(file, savePath.getAbsolutePath(), context)) {
            return false;
        }
        if (!hasValidParent(context)) {
            file.getParentFile().delete();
        }
        return ExternalBookRegistry.register(getStoragePathKey(), this, context, sharedPreferences);
    }

    @Override
    public String getAuthorName() {
        return authorName;
    }

    @Override
    public void setFileName(String fileName) {
        try {
            this.fileName = fileName;
        } catch (SilentException x) {}
    }

    @Override
    public boolean hasPurchaseDate() {
        return purchaseDate != null;
    }

    @Override
    public String getSeriesId() {
        return seriesId;
    }

    @Override
    public String getSeriesName() {
        return seriesName;
    }

    @Override
    public String getFolderName() {
        return folderName;
    }

    @Override
    public void setFolderName(String folderName) {
        try {
            this.folderName = folderName;
        } catch (SilentException x) {}
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        try {
            this.createdDate = createdDate;
        } catch (SilentException x) {}
    }

    @Override
    public Date getLastOpened() {
        return lastOpened;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getGenre() {
        return genre;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public void setSize(long size) {
        try {
            this.size = size;
        } catch (SilentException x) {}
    }

    public void setChapters(ChapterInfo[] chapters) {
        try {
            this.chapters = chapters;
        } catch (SilentException x) {}
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setPublisher(String publisher) {
        try {
            this.publisher = publisher;
        } catch (SilentException x) {}
    }

    @Override
    public void setLastOpened(Date lastOpened) {
        try {
            this.lastOpened = lastOpened;
        } catch (SilentException x) {}
    }

    @Override
    @Deprecated
    public boolean isUnreleased() {
        boolean result = false;
        try {
            if (getPublishDate() == null) {
                return result;
            }
            if (getCreatedDate() == null) {
                result = true;
            }
        } catch (SilentException x) {}
        return result;
    }

    @Override
    public boolean isCountVisible() {
        return false;
    }

    @Override
    public String getUniqueKey() {
        return uniqueKey;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setPath(String path) {
        try {
            this.path = path;
        } catch (SilentException x) {}
    }

    @Override
    public void openFromShelf(BookDatabase database, Activity activity) throws BookOpenException {
        try {
            openWithDetails(null, activity, false);
        } catch (SilentException x) {}
    }

    @Override
    public boolean isProtected() {
        return protectedFlag;
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    // EpubBook as a book on the device (BookFile), and what its list rows show.
    private DownloadStatus downloadStatus;
    private String storagePath;

    public String getKey() { return getBookId(); }
    public String getId() { return getBookId(); }
    public String getFilePath() { return getPath(); }
    public String getDirectory() { return getFolderName() == null ? "" : getFolderName(); }
    public long getFileSize(Context context) { return getFileSizeOnDisk(context); }
    public String getStorageDirectory(Context context) { return storagePath != null ? storagePath : findStorageRoot(context); }
    public void setStoragePath(String path) { this.storagePath = path; }
    public HashMap<String, String> getFileMap(Context context) throws UnsupportedEncodingException { return readStoredMap(context); }
    public DownloadStatus getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(DownloadStatus downloadStatus) { this.downloadStatus = downloadStatus; }
    public long getSlot() { return getPosition() == null ? 0L : getPosition().longValue(); }
    /** Subscription books are on no bookshelf. */
    public long getBookshelfId() { return BookRepository.DEFAULT_BOOKSHELF_ID.longValue(); }
    public String getSubtitle() { return getEdition(); }
    public void setSubtitle(String subtitle) { setEdition(subtitle); }
    public void setDisplayName(String name) { setDisplayTitle(name); }
    public String getRemoteId() { return getUniqueKey(); }
    public void setRemoteId(String remoteId) { setUniqueKey(remoteId); }
    public String getToken() { return getPathKey(); }
    /** A subscription book has no numbered revision. */
    public Integer getRevision() { return null; }
    public long getLastRead() { return getAccessTime(); }
    public int getProgressPercent() { return isRead() ? 100 : 0; }
    public boolean isUpdatable() { return isUpdated(); }
    public boolean isDownloaded() { return getFolderName() != null; }
    public boolean isEpubBook() { return true; }
    public boolean isFavorite() { return isBookmarked(); }
    public boolean isLocked() { return isProtected(); }
    public boolean isRental() { return hasExpireDate(); }
    public boolean isSample() { return isRestricted(); }
    public boolean checkFiles(HashMap<String, File> files, Context context) { return moveToSdCard(files, context); }

    public boolean changeStorage(HashMap<String, File> files, Context context) {
        return moveToStorage(files, getFile(context), context.getFilesDir().getAbsolutePath(), context);
    }

    public void removeLocalFiles(Context context, BookRepository repository) { removeFiles(context, (BookDatabase) repository); }

    public void processResult(Uri uri, JSONObject object, Activity activity, DownloadResult result) {
        try {
            open(activity);
        } catch (BookOpenException e) {
            throw new DownloadException2(e.getMessage());
        }
    }

    public void setCreated(String date) {
        try {
            setCreatedDate(new java.text.SimpleDateFormat("yyyy/MM/dd").parse(date));
        } catch (java.text.ParseException e) {
            setCreatedDate(null);
        }
    }

    public void setDeadline(Date deadline) { setExpireDate(deadline); }
    public void setExpiryDate(Date date) { setExpireDate(date); }
    public void setEntryId(long id) { setBookId(String.valueOf(id)); }
    public void setSource(String source) { setResourceUrl(source); }

    public void setFormats(String[] formats) {
        throw new UnsupportedOperationException();
    }

    public void setStatus(int status) {
        throw new UnsupportedOperationException();
    }

    public boolean hasDownloadSpace() { return isUpdated(); }
    public boolean hasPublishDate2() { return hasExpireDate(); }
    public boolean isDrmOut() { return getExpireDate() != null && getExpireDate().before(new Date()); }
    public boolean isRead() { return getLastOpened() != null; }
    /** The subscription courses the book came with; none are known on the device. */
    public Chapter2[] getCourses() { return new Chapter2[0]; }
    /** Subscription books carry no ISBN: their cover is looked up by the book id. */
    public String getIsbn() { return null; }
}
