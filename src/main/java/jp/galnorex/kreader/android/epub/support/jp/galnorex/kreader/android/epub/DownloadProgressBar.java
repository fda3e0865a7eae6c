package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The one progress bar of the running download, moved into whichever list row shows that book. */
public class DownloadProgressBar extends ProgressBar {

    /**
     * Adds no behaviour of its own; drawing and progress all come from ProgressBar.
     */
    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
