package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

/**
 * The constant is read from BookRepository.NO_ID when this interface loads; a null NO_ID makes
 * that load fail.
 */
public interface DatabaseIds {

    // The bookshelf shared by the books that are on no other one.
    long SHARED_ID = BookRepository.NO_ID.longValue();
}
