package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.CacheFileException;

/**
 * Class that handles cache files.
 */
public class CacheFiles {

    /** Cache file names */
    public static final String[] fileNames;

    static {
        String[] names = null;
        try {
            names = new String[] {
                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", -58),
                    jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(-90, ""),
            };
        }
        catch (CacheFileException e) {
        }
        fileNames = names;
    }

    /**
     * Returns a list of cache file names.
     * @return File name list, or null if {@link EnvironmentCheck#isSigned()} is true.
     */
    public static ArrayList<String> listFileNames() {
        try {
            if (EnvironmentCheck.isSigned()) {
                return null;
            }
            ArrayList<String> fileNameList = new ArrayList<String>();
            for (String fileName : fileNames) {
                fileNameList.add(fileName);
            }
            return fileNameList;
        }
        catch (CacheFileException e) {
            return null;
        }
    }

    /**
     * Check if cache file exists.
     * @param ctx Context
     * @return true if all files exist or {@link EnvironmentCheck#isSigned()} is true, false otherwise.
     */
    public static boolean filesExist(Context ctx) {
        try {
            if (EnvironmentCheck.isSigned()) {
                return true;
            }
            for (String fileName : fileNames) {
                final File cacheFile = new File(ctx.getFilesDir() + "" + fileName);
                if (!cacheFile.exists()) {
                    return false;
                }
            }
            return true;
        }
        catch (CacheFileException e) {
            return false;
        }
    }

    /**
     * Delete cache file if exists.
     * @param ctx Context
     */
    public static void deleteCacheFiles(Context ctx) {
        if (EnvironmentCheck.isSigned()) {
            return;
        }
        for (String fileName : fileNames) {
            final boolean deleteFile = ctx.deleteFile(fileName);
            if (deleteFile) {
                if (AppLog.DEBUG) {
                    AppLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 21));
                }
            }
            else {
                if (AppLog.DEBUG) {
                    AppLog.logDebug(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(110, ""));
                }
            }
        }
    }
}
