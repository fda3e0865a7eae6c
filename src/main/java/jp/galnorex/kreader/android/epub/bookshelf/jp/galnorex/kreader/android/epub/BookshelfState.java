package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;

public class BookshelfState {
    // the shelves are busy while book downloads are running
    public static boolean isBusy() {
        // This is true exactly while PlaybackQueue reports running; nothing else is checked.
        return PlaybackQueue.isRunning();
    }
}
