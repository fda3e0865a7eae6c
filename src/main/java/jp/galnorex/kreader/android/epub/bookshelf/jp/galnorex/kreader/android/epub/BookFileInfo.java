package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

/**
 * A book on the device, as most of the stores and tasks name it.
 */
public interface BookFileInfo extends BookFile {
}
