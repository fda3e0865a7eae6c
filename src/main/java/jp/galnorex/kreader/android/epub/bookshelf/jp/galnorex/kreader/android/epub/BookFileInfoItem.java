package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.File;

/** A book whose download the service marks done once its file is in place. */
public class BookFileInfoItem extends BookmarkItem {
    public BookFileInfoItem(String key) {
        super(key);
    }

    /**
     * Only a non-null file that exists at call time counts as downloaded. A later deletion is not
     * noticed until this is called again.
     */
    public void setDownloadedFlag(File file, Context context) {
        setDownloaded(file != null && file.exists());
    }
}
