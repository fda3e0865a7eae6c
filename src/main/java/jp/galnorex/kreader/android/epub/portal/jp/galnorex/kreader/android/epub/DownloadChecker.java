package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFile;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;

/**
 * Tells whether a queued book needs no download: its file is on the device and no newer version is out.
 */
public class DownloadChecker {

    /**
     * The null check comes first so the other calls never run on null. false for a missing file,
     * an absent one, or one with a newer version out.
     */
    public static boolean isUpToDate(Context context, BookFile bookFile, BookRepository repository) {
        return bookFile != null && bookFile.isPresent(context) && !bookFile.isUpdatable();
    }
}
