package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Application;

/** The reader's application base: the state of a book-folder move and the bookshelf's refresh. */
public class ReaderApplication extends Application {
    private boolean migrating;
    private boolean bookshelfChanged;

    public void setMigrating(boolean migrating) {
        this.migrating = migrating;
    }

    /**
     * Not cleared here: whoever reloads the list must set it back to false.
     */
    public void setBookshelfChanged(boolean changed) {
        this.bookshelfChanged = changed;
    }

    /** Books were added or removed: the bookshelf loads its list again when it shows. */
    public void refreshBookshelf() {
        setBookshelfChanged(true);
    }
}
