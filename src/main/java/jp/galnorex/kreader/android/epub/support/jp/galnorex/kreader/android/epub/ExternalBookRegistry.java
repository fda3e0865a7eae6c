package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.SharedPreferences;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;

/** A book's stored password, under the names EpubBook uses; BookImporter keeps it. */
public class ExternalBookRegistry extends BookImporter {

    /**
     * Each method only renames a BookImporter method, with the same arguments in the same order.
     * Storage and checks happen there.
     */
    public static boolean register(String password, BookFileInfo element, Context context, SharedPreferences preferences) {
        return saveCredentials(password, element, context, preferences);
    }

    public static boolean remove(String identifier, SharedPreferences preferences) {
        return removeCredentials(identifier, preferences);
    }

    public static boolean verify(String hintPW, String password, Context context, BookFileInfo element, SharedPreferences preferences) {
        return verifyCredentials(hintPW, password, context, element, preferences);
    }
}
