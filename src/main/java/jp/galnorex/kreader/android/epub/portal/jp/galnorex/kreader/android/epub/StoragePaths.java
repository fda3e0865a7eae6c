package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * Paths of the app's book storage.
 */
public class StoragePaths {

    /** Folder of the downloaded book caches, under a storage root. */
    public static String cacheDir = BookFileDownloader.cacheFileName;
}
