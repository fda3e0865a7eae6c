/*
 * Connects chapter navigation to downloading. A static currentUrl is shared by every caller.
 * dispatchRequest and executeTask pass their arguments straight to DownloadManager and UrlTask.
 * findUrlByIndex and findIndexByUrl scan a ChapterList's entries to map a page index to a URL and
 * back. They report the outcome through UrlCallback or IndexCallback instead of return values.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadManager;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UrlTask;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ChapterList;

public class UrlResolver {

    /**
     * One lookup call ends in onUrlFound with a non-empty URL or in onNoUrl.
     */
    public interface UrlCallback {

        void onUrlFound(String url);

        void onNoUrl();

    }

    /**
     * Receives a lookup's result: the matching entry index, or a not-found signal.
     */
    public interface IndexCallback {

        void onIndexFound(int index);

        void onNotFound();

    }

    /**
     * 現在のURL
     */
    private static String currentUrl;

    /**
     * The value is static, so one setting is seen by all callers until it is set again or cleared.
     */
    public static void setCurrentUrl(final String current) {
        currentUrl = current;
    }

    public static String getCurrentUrl() {
        return currentUrl;
    }

    public static void clearCurrentUrl() {
        setCurrentUrl(null);
    }

    public static void resetLibrary() {
        DownloadManager.reset();
    }

    /**
     * Passes every argument unchanged to DownloadManager.download, which does the work.
     */
    public static void dispatchRequest(final String dst, final String[] chapterLinks, final ChapterList directory,
                                       final Context context, final boolean empty, final String src, final String bookname, final byte[] key, DownloadManager.DownloadCallback listener) {
        try {
            DownloadManager.download(dst, chapterLinks, directory, context, empty, src, bookname, key, listener);
        } catch (final CacheException4 e) {
        }
    }

    public static void executeTask(final String url, final Context context, final UrlTask.UrlTaskListener listener) {
        try {
            // Builds a new task for each call with the given URL, listener and context.
            final UrlTask task = new UrlTask(url, listener, context);
            task.executeOnLegacy(new Void[0]);
        } catch (final CacheException4 e) {
        }
    }

    public static void findUrlByIndex(final int pageIndex, final ChapterList dir, final UrlCallback callback) {
        String url = null;
        // Linear scan where the first entry with an equal index wins. For indices 0, 1, 2 and
        // pageIndex 5, url stays null.
        for (final ChapterList.ChapterEntry entry : dir.getEntries()) {
            if (pageIndex == entry.getIndex()) {
                url = entry.getUrl();
                break;
            }
        }

        // A null URL and a matching entry with an empty URL both end in onNoUrl.
        if (StringUtils.isEmpty(url)) {
            callback.onNoUrl();
        } else {
            callback.onUrlFound(url);
        }
    }

    public static void findIndexByUrl(final String url, final ChapterList dir, final IndexCallback callback) {
        String resolve;
        try {
            // Percent-escapes are decoded before matching, and URLDecoder also turns '+' into a
            // space. The fragment is then cut off, so "ch%201.xhtml#p3" becomes "ch 1.xhtml". That
            // result must equal an entry URL exactly.
            final String decode = URLDecoder.decode(url, SubstringDecryptor.substring(144, "EET>,"));
            resolve = stripFragment(decode);
        } catch (final UnsupportedEncodingException e) {
            callback.onNotFound();
            resolve = null;
        }

        // -1 marks no match; a valid entry index is 0 or above.
        int index = -1;
        for (final ChapterList.ChapterEntry entry : dir.getEntries()) {
            if (resolve.equals(entry.getUrl())) {
                index = entry.getIndex();
                break;
            }
        }

        if (index < 0) {
            callback.onNotFound();
        } else {
            callback.onIndexFound(index);
        }
    }

    /**
     * Returns null or empty input unchanged. Otherwise the text is cut at the first '#', so
     * "a.xhtml#s2" gives "a.xhtml" and "a#b#c" gives "a".
     */
    public static String stripFragment(final String url) {
        try {
            if (StringUtils.isEmpty(url)) {
                return url;
            }
            return url.contains("#") ? url.substring(0, url.indexOf("#")) : url;
        } catch (final CacheException4 e) {
            return null;
        }
    }
}
