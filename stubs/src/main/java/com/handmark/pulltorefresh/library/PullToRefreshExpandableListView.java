/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshExpandableListView
 * (Android-PullToRefresh, an outside widget library no registry serves as a jar): the pull to
 * refresh layout around an ExpandableListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    /** Where a touch of a drag of an item comes from: the list (screen) or the popup of the dragged item. */
    public enum UiType {
        SCR, POP
    }

    public PullToRefreshExpandableListView(Context context) {
        this(context, null);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView view = new ExpandableListView(context, attrs);
        view.setId(android.R.id.list);
        return view;
    }
}
