package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * The queue position of a purchased book's download.
 */
public class DownloadQueue {

    /**
     * Public mutable holder. bookId is 0 until set.
     */
    public static class Progress {
        /** Index of the book in the purchase's download list. */
        public int bookId;
    }
}
