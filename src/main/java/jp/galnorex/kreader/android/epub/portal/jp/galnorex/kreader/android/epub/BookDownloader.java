package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MemoryConfig;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;

/**
 * {@link BookFileDownloader} for a download service item: its memory setting names the storage.
 */
public class BookDownloader extends BookFileDownloader {

    public BookDownloader(MemoryConfig config, Context context) {
        super(config == null || config == MemoryConfig.DEFAULT ? null : StorageConstants.valueOf(config.name()), context);
    }
}
