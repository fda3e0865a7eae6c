package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** A book's cache files under the name EpubBook uses; CacheStore keeps them. */
public class BookCache extends CacheStore {
}
