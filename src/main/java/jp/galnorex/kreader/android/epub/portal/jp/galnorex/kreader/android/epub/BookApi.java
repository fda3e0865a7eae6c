package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * The book file API as the download service names it: {@link EpubDownloader}.
 */
public class BookApi extends EpubDownloader {
}
