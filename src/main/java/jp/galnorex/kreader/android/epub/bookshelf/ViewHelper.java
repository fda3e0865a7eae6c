package jp.galnorex.kreader.android.epub.bookshelf;

import android.view.View;

public final class ViewHelper {
    /** A row stays hidden while it is the one being dragged. */
    public static boolean isHidden(View view) {
        // Checks the parent because the view passed in sits inside the dragged row.
        return BookshelfListActivity.DragSource.instance.holds((View) view.getParent());
    }
}
