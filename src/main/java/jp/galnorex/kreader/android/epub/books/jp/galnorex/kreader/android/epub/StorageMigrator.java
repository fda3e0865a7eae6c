package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MigrationMode;

/**
 * Copies book files into a new storage folder in the background; the listener hears the outcome
 * on the UI thread (and removes the old copies when it went well).
 */
public class StorageMigrator {

    public interface Listener {
        void onFailure();

        void onSuccess();
    }

    private final List<File> files;
    private final Activity activity;
    private final File targetDir;

    /**
     * targetPath becomes the root that each book's folder is copied under.
     */
    public StorageMigrator(List books, List<File> files, Activity activity, MigrationMode mode, String targetPath) {
        this.files = files;
        this.activity = activity;
        this.targetDir = new File(targetPath);
    }

    public Toast makeToast(int messageId) {
        return Toast.makeText(activity, messageId, Toast.LENGTH_LONG);
    }

    public void start(final Listener listener) {
        // The copy runs off the UI thread. The listener is called once, always back on the UI
        // thread.
        new Thread(new Runnable() {
            public void run() {
                boolean done;
                try {
                    // The first file that fails stops the loop, and the files copied before it
                    // stay in the target.
                    for (File file : files) {
                        // each book keeps its own folder (<root>/book_<id>/book_<id>.epub), where BookmarkItem.getBookFile looks
                        copy(file, new File(new File(targetDir, file.getParentFile().getName()), file.getName()));
                    }
                    done = true;
                } catch (IOException e) {
                    done = false;
                }
                final boolean success = done;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    private static void copy(File source, File target) throws IOException {
        // Folders are copied whole, one level at a time.
        if (source.isDirectory()) {
            target.mkdirs();
            for (File child : source.listFiles()) {
                copy(child, new File(target, child.getName()));
            }
            return;
        }
        // Creates the book's folder under the target root before writing.
        target.getParentFile().mkdirs();
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // read gives -1 at the end of the file, which ends the loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                // Output closes before input, and each close runs even when the copy throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
