package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.EpubBook;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;

/**
 * Book files as the EPUB books open them: the file on a storage and its descriptor.
 */
public class ZkFiles extends BookPaths {

    /** The full path of the named book file's descriptor (see BookPaths.resolvePath). */
    public static String openStream(Context context, String name, int storage) throws FileNotFoundException {
        // Returns the path as a string; the caller opens it.
        return resolvePath(context, name, storage);
    }

    /** The book's descriptor; a file that is no descriptor of this book is a ZkException. */
    public static ZkBookInfo open(Activity activity, String path, String bookId) throws FileNotFoundException {
        File file = new File(path);
        ZkBookInfo info;
        try {
            // The descriptor's directory becomes the book's directory; getParentFile() is null for
            // a bare name.
            info = new ZkBookInfo(readDescriptor(file), file.getParentFile());
            // Both format and wrong-book failures come out as ZkException; FileNotFoundException
            // passes through as is.
            checkBook(info, bookId, path);
        } catch (FileException e) {
            throw new ZkException(e);
        }
        return info;
    }

    /** Removes the book's cached data. */
    public static void deleteBook(Context context, EpubBook book) {
        // Cached data lives under the book ID inside the app cache directory.
        FileUtils.deleteRecursively(new File(context.getCacheDir(), book.getBookId()));
    }
}
