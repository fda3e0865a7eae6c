package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** How StorageMigrator moves books to a new folder. */
public enum MigrationMode {
    /**
     * The only mode, so every move is done the same way.
     */
    DEFAULT
}
