package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The panel of the reader's sub menu (layout id save_panel), shown or hidden as the settings say. */
public class SaveStatePanelView extends LinearLayout {

    /**
     * The two-argument constructor lets the layout inflater build this view from XML.
     */
    public SaveStatePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden panel takes no room.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
