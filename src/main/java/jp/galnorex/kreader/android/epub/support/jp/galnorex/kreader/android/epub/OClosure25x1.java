/*
 * Listener that finishes a book storage move. Both callbacks first clear the application's
 * migrating flag, then show a toast built by the migrator. On success it deletes each source file,
 * tries to remove that file's folder, saves the target folder path under a key chosen by storage
 * type, and passes the path to the preference screen if that is the current activity. A
 * FileOperationException from either callback is caught and dropped.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.SharedPreferences;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.StorageMigrator;
import jp.galnorex.kreader.android.epub.bookshelf.ApplicationPreferenceActivity;
import jp.cdjapan.ebook.android.R;

public class OClosure25x1 implements StorageMigrator.Listener {
    public final OClosure25 parent;
    /**
     * Source paths of the moved books, from the list given to the migrator, deleted only after
     * success.
     */
    public final List movedFiles;
    public final StorageMigrator migrator;

    public OClosure25x1(OClosure25 parent, List movedFiles, StorageMigrator migrator) {
        this.parent = parent;
        this.movedFiles = movedFiles;
        this.migrator = migrator;
    }

    @Override
    public void onFailure() {
        try {
            ((ReaderApplication) TokenStore.getActivity(this.parent.owner).getApplication()).setMigrating(false);
            // Failure writes no preference, so the stored storage path is left unchanged.
            this.migrator.makeToast(R.string.FAILED_CUSTOM_STORAGE).show();
        } catch (FileOperationException e) {
        }
    }

    @Override
    public void onSuccess() {
        try {
            ((ReaderApplication) TokenStore.getActivity(this.parent.owner).getApplication()).setMigrating(false);
            Iterator iterator = this.movedFiles.iterator();
            while (iterator.hasNext()) {
                // Delete the old copy and try to remove its folder as well.
                File file = (File) iterator.next();
                File parentFile = file.getParentFile();
                file.delete();
                // File.delete returns false instead of throwing when the folder still holds other
                // files, so shared folders survive.
                parentFile.delete();
            }
            SharedPreferences.Editor editor = this.parent.preferences.edit();
            String key;
            File dir;
            // Both known types store the same target folder under different keys; any other type
            // throws before anything is saved.
            switch (this.parent.storageType) {
                case ENTRY:
                    key = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(174,
                            "hf|tBr`}");
                    dir = this.parent.targetDir;
                    break;
                case INFO:
                    key = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(1443,
                            "jjciAaeo[myf");
                    dir = this.parent.targetDir;
                    break;
                default:
                    throw new UnsupportedOperationException(String.valueOf(this.parent.storageType)
                            + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(5,
                            ""));
            }
            editor.putString(key, dir.getAbsolutePath());
            editor.commit();
            // Only the preference screen is handed the new path; other activities just get the
            // toast.
            if (TokenStore.getActivity(this.parent.owner) instanceof ApplicationPreferenceActivity) {
                ((ApplicationPreferenceActivity) TokenStore.getActivity(this.parent.owner)).setStoragePath(this.parent.targetDir.getAbsolutePath());
            }
            this.migrator.makeToast(R.string.CHANGE_CUSTOM_STORAGE).show();
        } catch (FileOperationException e) {
        }
    }
}
