package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;

/**
 * A book's file as the download service sees it.
 */
public interface BookFile {
    String getKey();
    String getName();
    boolean isPresent(Context context);
    void open(Context context, BookRepository repository);
    boolean isAlternate();
    boolean isUpdatable();
    long getBytesDownloaded();
    Integer getPosition();
    void setPosition(Integer position);
    DownloadStatus getStatus();
    HashMap<String, String> getFileMap(Context context) throws UnsupportedEncodingException;
    File resolveFile(Context context, String path, StorageConstants storage);
    void setDownloadStatus(DownloadStatus downloadStatus);
    String getDirectory();
    String getSubtitle();
    File getFile(Context context);
    void setStoragePath(String path);
}
