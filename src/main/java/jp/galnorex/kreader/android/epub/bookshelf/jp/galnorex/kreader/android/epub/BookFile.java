package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookPaths;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;

import org.json.JSONObject;

/**
 * A book and its files on the device, as the stores, the download service and the screens use it.
 * BookmarkItem (and its kinds) and EpubBook implement it.
 */
public interface BookFile {
    String getKey();
    String getId();
    String getBookId();
    String getTitle();
    String getFileName();
    void setFileName(String fileName);
    String getPath();
    void setPath(String path);
    String getFilePath();
    String getDirectory();
    File getFile(Context context);
    boolean isOnExternalStorage(Context context);
    long getFileSize(Context context);
    String getStorageDirectory(Context context);
    void setStoragePath(String path);
    HashMap<String, String> getFileMap(Context context) throws UnsupportedEncodingException;
    DownloadStatus getDownloadStatus();
    void setDownloadStatus(DownloadStatus downloadStatus);
    Integer getPosition();
    void setPosition(Integer position);
    long getSlot();
    long getBookshelfId();
    String getSubtitle();
    void setSubtitle(String subtitle);
    void setPublisher(String publisher);
    void setDisplayName(String name);
    String getCoverUrl();
    String getPreferenceKey();
    String getRemoteId();
    void setRemoteId(String remoteId);
    String getToken();
    Object getVersion();
    Integer getRevision();
    long getLastRead();
    int getProgressPercent();
    boolean isUpdatable();
    boolean isDownloaded();
    boolean isDownloadable();
    boolean isEpubBook();
    boolean isFavorite();
    boolean isLocked();
    boolean isRental();
    boolean isSample();
    void open(Activity activity) throws DownloadException2;
    void processResult(Uri uri, JSONObject object, Activity activity, DownloadResult result) throws DownloadException2;
    boolean checkFiles(HashMap<String, File> files, Context context);
    boolean changeStorage(HashMap<String, File> files, Context context);
    void removeLocalFiles(Context context, BookRepository repository);
    void setCreated(String date);
    void setDeadline(Date deadline);
    void setEntryId(long id);
    void setExpiryDate(Date date);
    void setFormats(String[] formats);
    void setSource(String source);
    void setStatus(int status);

    /**
     * These name and directory aliases all return the file name unless they are overridden.
     */
    default String getName() { return getFileName(); }
    default String getDirName() { return getFileName(); }
    default String getDirectoryName() { return getFileName(); }
    /**
     * Uuid and prefix are the key and the id under other names.
     */
    default String getUuid() { return getKey(); }
    default String getPrefix() { return getId(); }
    default String getKeyPrefix() { return BookEntry.BOOK_PREFIX; }
    default String getSuffix() { return BookEntry.EPUB_EXTENSION; }
    default String getTitle(Context context) { return getTitle(); }
    default long getGroupId() { return getBookshelfId(); }
    /**
     * A null position counts as 0.
     */
    default int getDisplayOrder() { return getPosition() == null ? 0 : getPosition().intValue(); }
    /**
     * Presence only means that the main file exists. The three methods below it give the same
     * answer.
     */
    default boolean isPresent(Context context) { return getFile(context).exists(); }
    default boolean exists(Context context) { return isPresent(context); }
    default boolean hasLocalFiles(Context context) { return isPresent(context); }
    default boolean isReadyForOpen(Context context) { return isPresent(context); }
    default boolean isInExternalStorage(Context context) { return isOnExternalStorage(context); }
    /**
     * Remote-only simply means not downloaded. No file on disk is checked.
     */
    default boolean isRemoteOnly() { return !isDownloaded(); }
    /**
     * Alternate and preview both mean a sample.
     */
    default boolean isAlternate() { return isSample(); }
    default boolean isPreview() { return isSample(); }
    /**
     * Status and storage both return the download status.
     */
    default DownloadStatus getStatus() { return getDownloadStatus(); }
    default DownloadStatus getStorage() { return getDownloadStatus(); }
    /**
     * A null status counts as not external.
     */
    default boolean isExternal() { return getDownloadStatus() != null && getDownloadStatus().hasFlags(); }
    /**
     * A null status counts as 0 bytes.
     */
    default long getBytesDownloaded() { return getDownloadStatus() == null ? 0L : getDownloadStatus().getByteSize(); }
    default File getLocalFile(Context context) { return getFile(context); }
    default String getLocalPath(Context context) { return getFile(context).getAbsolutePath(); }
    /**
     * The book's folder is the main file's parent. It is null when the file path has no parent.
     */
    default File getBookDir(Context context) { return getFile(context).getParentFile(); }
    default File getBookDirectory(Context context) { return getBookDir(context); }
    default String getBaseDirectory(Context context) { return getFile(context).getParent(); }

    /** A path of the book's files under the given storage (the app's own storage when none is given). */
    default File resolveFile(Context context, String path, StorageConstants storage) {
        // A null storage goes to BookPaths as -1, and any other as its ordinal. Reordering
        // StorageConstants therefore changes which storage a path resolves to.
        return new File(BookPaths.toFullPath(context, path, storage == null ? -1 : storage.ordinal()));
    }

    default File getFile(Context context, String path, StorageConstants storage) { return resolveFile(context, path, storage); }

    /** The file is on the device: its record in the store is brought up to date. */
    default void open(Context context, BookRepository repository) { repository.upsert((BookFileInfo) this); }
}
