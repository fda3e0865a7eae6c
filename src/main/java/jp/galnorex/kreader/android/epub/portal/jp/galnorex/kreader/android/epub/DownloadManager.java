package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ChapterList;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Downloads the chapter files of a book read while it downloads, one after the other,
 * in the background; {@link #reset} stops the running download.
 */
public class DownloadManager extends AsyncTaskWrapper {

    public interface DownloadCallback {
        void onChapterDownloaded(String link);

        void onFinished(boolean success);
    }

    /**
     * Each task keeps the value from its construction. reset() bumps it, so older tasks stop
     * before their next chapter. A chapter already being fetched still finishes.
     */
    private static volatile int generation;

    private final int run;
    private final File directory;
    private final String[] links;
    private final Context context;
    private final String source;
    private final DownloadCallback callback;

    private DownloadManager(File directory, String[] links, Context context, String source, DownloadCallback callback) {
        this.run = generation;
        this.directory = directory;
        this.links = links;
        this.context = context.getApplicationContext();
        this.source = source;
        this.callback = callback;
    }

    public static void reset() {
        generation++;
    }

    /**
     * @param dst the folder the chapter files go to
     * @param empty whether the folder must be emptied first
     * @param src the address the chapter links are relative to
     */
    public static void download(String dst, String[] chapterLinks, ChapterList directory, Context context, boolean empty,
            String src, String bookname, byte[] key, DownloadCallback listener) {
        File folder = new File(dst);
        // Emptying happens only for an existing folder. Files go, but a non-empty subfolder stays,
        // since delete() cannot remove it.
        if (empty && folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                file.delete();
            }
        }
        // Runs after emptying so the folder exists even when it is new.
        folder.mkdirs();
        new DownloadManager(folder, chapterLinks, context, src, listener).executeOnLegacy();
    }

    @Override
    public Object doInBackground(Object[] params) {
        for (String link : links) {
            // Checked before each chapter. A reset makes the task end with false.
            if (run != generation) {
                return Boolean.FALSE;
            }
            File target = new File(directory, link);
            // A link resolving outside the folder, such as "../x", stops the whole download with
            // false.
            if (!isInside(target)) {
                return Boolean.FALSE;
            }
            try {
                // The link is appended to source as it is. Any result but SUCCESS stops the
                // remaining chapters.
                if (new ChapterRequest().request(source + link, null, context, target) != ApiResult.ResultCode.SUCCESS) {
                    return Boolean.FALSE;
                }
            } catch (ApiException e) {
                return Boolean.FALSE;
            }
            // Reported after each saved chapter, in list order, on the main thread.
            publishProgress(link);
        }
        return Boolean.TRUE;
    }

    private boolean isInside(File file) {
        try {
            // The trailing separator keeps a sibling like "dir2" from passing as inside "dir". The
            // folder itself does not pass either.
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    @Override
    public void onProgressUpdate(Object... values) {
        callback.onChapterDownloaded((String) values[0]);
    }

    @Override
    public void onPostExecute(Object result) {
        callback.onFinished(Boolean.TRUE.equals(result));
    }

    /** Saves a chapter file (args[0]). */
    private static final class ChapterRequest extends ApiResult {

        @Override
        public ResultCode handleResponse(HttpResponse response, Object... args) throws ApiException {
            // Only a 200 response is saved. Any other status gives HTTP_ERROR without reading the
            // body.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return ResultCode.HTTP_ERROR;
            }
            return super.handleResponse(response, args);
        }

        @Override
        public ResultCode parseStream(InputStream in, Object... args) throws ApiException {
            File file = (File) args[0];
            // Links with subfolders need their parent folders created first.
            file.getParentFile().mkdirs();
            byte[] buffer = new byte[8192];
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                return ResultCode.SUCCESS;
            } catch (IOException e) {
                // A partly written file is removed so it is never taken for a complete chapter.
                file.delete();
                throw new ApiException(e.getMessage(), e);
            } finally {
                // Closing errors are ignored. The result was already decided by the loop.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
