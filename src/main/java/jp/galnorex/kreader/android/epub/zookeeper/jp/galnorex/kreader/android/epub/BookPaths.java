package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookmarkItem;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordDao;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where books lie on the storages (0 or -1 internal, 1 external, 2 the SD card) and the reading
 * of their descriptors (see DownloadResult).
 */
public class BookPaths {

    /** The books folder under a storage's root. */
    public static final String BOOKS_DIR = "/books/";
    /** A book's descriptor lies in the app's files beside the book's folder: this prefix and the book's file name. */
    public static String basePath = "zk_";
    /** Book files are fetched from the store's address. */
    public static final String ROOT_URL = ApiResult.getServerUrl();

    private static File getRoot(Context context, int storage) {
        // Storages 1 and 2 are the first and second entries of getExternalFilesDirs. A missing or
        // unavailable (null) entry falls back to internal storage.
        if (storage == 1 || storage == 2) {
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs.length > storage - 1 && dirs[storage - 1] != null) {
                return dirs[storage - 1];
            }
        }
        // Storages 0, -1 and any other value resolve to internal storage.
        return context.getFilesDir();
    }

    public static String toFullPath(Context context, String relativePath, int storage) {
        return getRoot(context, storage).getAbsolutePath() + File.separator + relativePath;
    }

    /** The full path of the existing descriptor of the named book file. */
    public static String resolvePath(Context context, String name, int storage) throws FileNotFoundException {
        // A descriptor of book file "a.epub" is looked for at <root>/zk_a.epub.
        String path = toFullPath(context, basePath + name, storage);
        if (!new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        return path;
    }

    public static String getLocation(Context context, BookFileInfo book, int storage) {
        // Directory and file name are joined with no separator added between them.
        return toFullPath(context, basePath + book.getDirectory() + book.getFileName(), storage);
    }

    /** Makes the books folder of a storage; returns the number of entries it holds. */
    public static int setUpStorage(Context context, int storage, int previous, RecordDao recordDao) {
        File dir = new File(getRoot(context, storage).getAbsolutePath() + BOOKS_DIR);
        // A folder that can't be created counts as holding no entries.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return 0;
        }
        String[] entries = dir.list();
        // list() returns null when the folder can't be read; that also counts as zero.
        return entries == null ? 0 : entries.length;
    }

    /** Reads a downloaded descriptor; null when the file is no descriptor. */
    public static DownloadResult loadBook(Context context, String path, String bookKey) throws IOException {
        // A missing file surfaces as FileNotFoundException; text that is not a JSON object gives
        // null.
        JSONObject json = readJson(new File(path));
        if (json == null) {
            return null;
        }
        // Content paths resolve against the folder the descriptor lies in.
        DownloadResult result = new DownloadResult(json, new File(path).getParentFile());
        checkBook(result, bookKey, path);
        return result;
    }

    public static DownloadResult load(Context context, String path, String bookId) throws FileNotFoundException {
        return loadInfo(context, path, bookId);
    }

    public static DownloadResult loadInfo(Context context, String location, String bookId) throws FileNotFoundException {
        File file = new File(location);
        DownloadResult result = new DownloadResult(readDescriptor(file), file.getParentFile());
        checkBook(result, bookId, location);
        return result;
    }

    /** The descriptor of an existing file; a file that is no descriptor is a FileException. */
    static JSONObject readDescriptor(File file) throws FileNotFoundException {
        JSONObject json;
        try {
            json = readJson(file);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            json = null;
        }
        if (json == null) {
            throw new FileException(FileException.Reason.INVALID_FORMAT, file.getPath());
        }
        return json;
    }

    static void checkBook(DownloadResult result, String bookId, String path) {
        // A descriptor without book_id, or a null expected id, never matches and is reported as
        // WRONG_BOOK.
        if (!result.getBookId().equals(bookId)) {
            throw new FileException(FileException.Reason.WRONG_BOOK, path);
        }
    }

    private static JSONObject readJson(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The whole file is read into memory. The loop is needed because read may return fewer
            // bytes than asked, and it stops early if the file shrinks.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only a JSON object parses; any other JSON or a syntax error gives null instead of
            // throwing.
            return new JSONObject(new String(data, 0, read, "UTF-8"));
        } catch (JSONException e) {
            return null;
        } finally {
            in.close();
        }
    }

    /** Removes the book's cached data. */
    public static void clearCache(Context context, BookmarkItem item) {
        // The cache folder is named by the item's id.
        FileUtils.deleteRecursively(new File(context.getCacheDir(), item.getId()));
    }

    /** Removes what a failed download of the book left: its descriptor and cached data. */
    public static void cleanUp(Context context, BookFileInfo book) {
        // Storage -1 resolves to internal storage, so only the internal descriptor is deleted.
        new File(getLocation(context, book, -1)).delete();
        FileUtils.deleteRecursively(new File(context.getCacheDir(), book.getBookId()));
    }
}
