package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;

/**
 * Hears how a {@link BookDownloadTask} goes.
 */
public interface BookDownloadListener {

    /**
     * BookDownloadTask passes null here.
     */
    void onDownloadStarting(BookEntry bookEntry);

    /**
     * BookDownloadTask passes null here.
     */
    void onDownloadCompletion(String absolutePath);

    /**
     * BookDownloadTask passes null here.
     */
    void onDownloadFailure(BookEntry bookEntry);
}
