package jp.galnorex.kreader.android.epub.books;

import jp.galnorex.kreader.android.epub.bookshelf.ApplicationPreferenceActivity;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageType;
import jp.cdjapan.ebook.android.R;

/**
 * Chooses where the imported (non-DRM) books are kept and moves them there.
 */
public class CustomStorage4Activity extends ApplicationPreferenceActivity {

    @Override
    public int getLayoutId() {
        return R.layout.custom_storage;
    }

    /**
     * INFO makes the parent screen show the storage chosen for imported books rather than for
     * purchased ones.
     */
    @Override
    public StorageType getStorageType() {
        return StorageType.INFO;
    }
}
