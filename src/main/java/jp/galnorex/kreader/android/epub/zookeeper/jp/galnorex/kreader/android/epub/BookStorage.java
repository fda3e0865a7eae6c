package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFile;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;

import org.apache.tools.zip.ZipFile;

/**
 * A downloaded book archive (a ZIP file) on a storage.
 */
public class BookStorage {

    private final boolean valid;

    /**
     * Instances are made only by openArchive.
     */
    private BookStorage(boolean valid) {
        this.valid = valid;
    }

    /** Whether the archive holds any entry. */
    public boolean isValid() {
        return valid;
    }

    public static String getFilePath(Context context, BookFile file, int storage) {
        return BookPaths.toFullPath(context, BookPaths.basePath + file.getDirectory() + file.getName(), storage);
    }

    /** Opens the archive of the named book; an unreadable archive is an ArchiveException. */
    public static BookStorage openArchive(Context context, String path, String name)
            throws FileNotFoundException, UnsupportedEncodingException {
        // A missing path or a directory fails here, before any ZIP parsing.
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        try {
            // Entry names are decoded as UTF-8.
            ZipFile zip = new ZipFile(new File(path), "UTF-8");
            try {
                // The archive is closed before returning, so no file stays open. An empty but
                // well-formed archive is not an error, only not valid.
                return new BookStorage(zip.getEntries().hasMoreElements());
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            throw new ArchiveException(name, e);
        }
    }

    public static void deleteFiles(Context context, BookFile file) {
        // Storage -1 means the internal copy only.
        FileUtils.deleteRecursively(new File(getFilePath(context, file, -1)));
    }
}
