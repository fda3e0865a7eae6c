package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.StorageMigrator;
import jp.galnorex.kreader.android.epub.bookshelf.ApplicationPreferenceActivity;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubBookDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.cdjapan.ebook.android.R;

public class OClosure25 implements DialogInterface.OnClickListener {
    public final TokenStore owner;
    public final StorageType storageType;
    public final File targetDir;
    public final SharedPreferences preferences;

    public OClosure25(TokenStore owner, StorageType storageType, File targetDir, SharedPreferences preferences) {
        this.owner = owner;
        this.storageType = storageType;
        this.targetDir = targetDir;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseHelper helper = new DatabaseHelper(TokenStore.getActivity(this.owner).getApplicationContext());
        SQLiteDatabase database = helper.getWritableDatabase();
        List books = new ArrayList();
        List<File> files = new ArrayList<>();
        switch (this.storageType) {
            case ENTRY: {
                BookEntry[] entries = new EpubDatabase2(TokenStore.getActivity(this.owner), database).getAllBooks();
                for (BookEntry entry : entries) {
                    if (!entry.isDrmFree()
                            && entry.isSupported(TokenStore.getActivity(this.owner).getApplicationContext())
                            && (entry.isInstalled(TokenStore.getActivity(this.owner).getApplicationContext())
                                    || entry.hasStoredValue(TokenStore.getActivity(this.owner).getApplicationContext()))) {
                        File file = entry.getFile(TokenStore.getActivity(this.owner));
                        if (this.targetDir.compareTo(file) != 0
                                && !KitkatStorageHelper.containsSameNamedFile(this.targetDir, file, TokenStore.getActivity(this.owner))) {
                            books.add(entry);
                            files.add(entry.getFile(TokenStore.getActivity(this.owner)));
                        }
                    }
                }
                if (!EnvironmentCheck.isEnvironmentOk()) {
                    BookEntry[] storedEntries = new BookDatabase2(database).loadAllBooks();
                    for (BookEntry entry : storedEntries) {
                        if (entry.isSupported(TokenStore.getActivity(this.owner).getApplicationContext())
                                && (entry.isInstalled(TokenStore.getActivity(this.owner).getApplicationContext())
                                        || entry.hasStoredValue(TokenStore.getActivity(this.owner).getApplicationContext()))) {
                            File file = entry.getFile(TokenStore.getActivity(this.owner));
                            if (this.targetDir.compareTo(file) != 0
                                    && !KitkatStorageHelper.containsSameNamedFile(this.targetDir, file, TokenStore.getActivity(this.owner))) {
                                books.add(entry);
                                files.add(entry.getFile(TokenStore.getActivity(this.owner)));
                            }
                        }
                    }
                }
                break;
            }
            case INFO: {
                Iterator<BookInfo> iterator = new EpubBookDatabase(database).listBooks().iterator();
                while (iterator.hasNext()) {
                    BookInfo info = iterator.next();
                    File file = info.getCacheFile(TokenStore.getActivity(this.owner));
                    if (file.exists()
                            && this.targetDir.compareTo(file) != 0
                            && !KitkatStorageHelper.containsSameNamedFile(this.targetDir, file, TokenStore.getActivity(this.owner))) {
                        books.add(info);
                        files.add(info.getCacheFile(TokenStore.getActivity(this.owner)));
                    }
                }
                break;
            }
            default:
                throw new UnsupportedOperationException(String.valueOf(this.storageType)
                        + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("",
                        105));
        }
        if (books.size() > 0) {
            // Books must be moved first; the listener stores the new path when the move is done.
            StorageMigrator migrator = new StorageMigrator(books, files, TokenStore.getActivity(this.owner),
                    MigrationMode.DEFAULT, this.targetDir.getAbsolutePath());
            migrator.start(new OClosure25x1(this, files, migrator));
        } else {
            ((ReaderApplication) TokenStore.getActivity(this.owner).getApplication()).setMigrating(false);
            SharedPreferences.Editor editor = this.preferences.edit();
            String key;
            switch (this.storageType) {
                case ENTRY:
                    key = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(247,
                            "115?\u000b=)6");
                    break;
                case INFO:
                    key = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("mk`hN`fn\\lzg",
                            4);
                    break;
                default:
                    throw new UnsupportedOperationException(String.valueOf(this.storageType)
                            + jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("",
                            -4));
            }
            editor.putString(key, this.targetDir.getAbsolutePath());
            editor.commit();
            if (TokenStore.getActivity(this.owner) instanceof ApplicationPreferenceActivity) {
                ((ApplicationPreferenceActivity) TokenStore.getActivity(this.owner)).setStoragePath(this.targetDir.getAbsolutePath());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(TokenStore.getActivity(this.owner));
            builder.setTitle(R.string.CUSTOM_STORAGE_TITLE);
            builder.setMessage(R.string.CUSTOM_STORAGE_SUCCESS);
            builder.setPositiveButton(R.string.OK, new OClosure25x2(this));
            builder.setOnKeyListener(new OClosure25x3(this));
            builder.show();
        }
        if (database != null) {
            database.close();
        }
    }
}
