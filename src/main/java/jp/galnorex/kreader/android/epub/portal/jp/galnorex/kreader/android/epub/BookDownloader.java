package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.File;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MemoryConfig;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookPaths;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;

/**
 * {@link BookFileDownloader} for a download service item: its memory setting names the storage.
 */
public class BookDownloader extends BookFileDownloader {
    private final Context context;

    public BookDownloader(MemoryConfig config, Context context) {
        // null or DEFAULT passes null storage to the superclass. Any other setting picks the
        // storage constant with the same name as the memory setting.
        super(config == null || config == MemoryConfig.DEFAULT ? null : StorageConstants.valueOf(config.name()), context);
        this.context = context;
    }

    /**
     * Fetches the book into the books folder of its storage (the service's items keep the book's usual
     * place), then keeps the content as the book's file in its folder: root/book_id/book_id.epub.
     */
    @Override
    public void download(BookFileInfo book, DownloadResult result, String filePath, String resPath) throws ApiException {
        // The superclass fetches into root + BOOKS_DIR + filePath. The move below runs only if
        // that returns without an ApiException.
        super.download(book, result, filePath, resPath);
        String root = book.getStorageDirectory(context);
        // The folder and the file are both named after getFileName(). For example, "b1" gives
        // root/b1/b1 plus EPUB_EXTENSION.
        File file = new File(root + File.separator + book.getFileName(), book.getFileName() + BookEntry.EPUB_EXTENSION);
        // renameTo does not create folders, so root/book_id must exist before the move.
        file.getParentFile().mkdirs();
        // Both paths are under the same root, so the move stays on one storage.
        new File(root + BookPaths.BOOKS_DIR + filePath).renameTo(file);
    }
}
