package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.talbeza.android.nfbookreader.epub.BookEPUB;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;

import org.json.JSONObject;

public interface BookEntry {

    String EPUB_EXTENSION = ".epub";

    String BOOK_PREFIX = "book_";


    void prepare(Activity context) throws DownloadException2;

    void setPages(Integer pages);

    void setVersionName(String versionName);

    void setLastRead(Date date);

    boolean isNew();

    @Deprecated
    boolean isDownloaded(Context context);

    Integer getPageIndex();

    String getYearNote();

    @Deprecated
    String getPath();

    void setStatus(int status);

    void setLanguageCode(String languageCode);

    @Deprecated
    boolean exists(Context context);

    BookEPUB.OMFPageViewType getPageViewType();

    File getLocalFile(Context context);

    File getFile(Context context, String path, StorageConstants sc);

    String getVersionName();

    void setUrl(String url);

    void setDownloadStatus(DownloadStatus downloadStatus);

    boolean isUploaded();

    @Deprecated
    boolean verify(File file, String tempPath, Context context);

    Double getRating();

    String getTitle();

    void setTitle(String title);

    void setFlag(Integer flag);

    void setSeries(String series);

    void setDeleted(boolean deleted);

    boolean isCached(Context context);

    boolean isExpired();

    boolean hasCover();

    int getVersion();

    String getThumbPath(Context context);

    void setProgress(Integer progress);

    void setThumb(String path);

    boolean isPurchased();

    String getCoverUrl();

    void setCover(String path);

    boolean isLocked();

    Date getCreated();

    int getProgress(Context context, Time time);

    void setRank(Integer rank);

    void setFileName(String fileName);

    void setCreated(Date date);

    String[] getTags();

    boolean isZipped();

    DownloadStatus getDownloadStatus();

    void setZipPath(String zipPath);

    void open(BookRepository bs, Activity context,
            boolean isAfterRestore) throws DownloadException2;

    void setSynced(boolean synced);

    String getStoreUrl();

    boolean hasSync();

    String getFileName();

    void setSize(long size);

    void setAuthor(String author);

    void setRead(boolean read);

    String getAuthor();

    void setIndex(Integer index);

    void setPublisher(String publisher);

    boolean isOpenable(Context context);

    boolean extract(HashMap<String, File> files, File localDir, String tempPath, Context context);

    Integer getRevision();

    Date getPublishedAt();

    void setVolume(Integer volume);

    boolean checkFiles(HashMap<String, File> files, Context context);

    String getPublisher();

    String getLocalPath(Context context);

    void setLastAccess(long lastAccess);

    void setSubtitle(String subtitle);

    String getSubtitle();

    Integer getLevel();

    HashMap<String, String> getMetadata(Context context) throws UnsupportedEncodingException;

    void link(Context c, BookRepository bs);

    void setYear(String year);

    long getTimestamp();

    long getDataSize();

    String getSeries();

    void handleDownload(Uri uri, JSONObject data, Activity context, DownloadResult result) throws DownloadException2;

    void setPublishedAt(Date date);

    void setFavorite(boolean favorite);

    String getLanguage();

    void setLanguage(String language);

    void setReadOnly(boolean readOnly);

    String getCategory();

    String getDescription();

    Date getVisibleFrom();

    Integer getOrder();

    boolean hasBookmarks();

    String getIsbn();

    void setDownloadId(Long downloadId);

    void setCategory(String category);

    void setDirty(boolean dirty);

    Integer getNumber();

    Date getExpiration();

    Integer getSeriesId();

    long getSizeBytes(Context context);

    String getWebUrl();

    void saveTo(Context c, BookRepository bs);

    void setSeriesId(Integer seriesId);

    void setDescription(String description);

    void writeFiles(HashMap<String, File> files, File dir, Context context) throws IOException;

    void setTags(String[] tags);

    long getZipSize();

    void setFormat(String format);

    boolean isDrm(Context context);

    Integer getCount();

    @Deprecated
    void copyTo(File target, Context context) throws IOException;

    void setRating(Double rating);

    void setIsbn(String isbn);

    boolean containsFiles(HashMap<String, File> files, Context context);

    String getViewerUrl();

    void setWebUrl(String webUrl);

    boolean isHidden();

    String getEpubPath();

    String getWatermark();

    String getRemoteId();

    void setEpubPath(String epubPath);

    void setUpdated(Date date);

    Date getDeletedAt();

    String getPermalink();

    String getVendor();

    String getBookId();

    String getBackViewerUrl();

    String getUiState();

    Date getUpdatedAt();

    void setTimestamp(long timestamp);

    String getMd5();

    void setToken(String token);

    void setReleaseDate(Date date);

    @Deprecated
    boolean isOldFormat();

    boolean isLoaded();

    String getUtilityPath();

    long getLastAccess();

    void setRemoteId(String remoteId);

    void sync(BookRepository bs, Activity context) throws DownloadException2;

    boolean isSelected();

    boolean isAvailable();

}
