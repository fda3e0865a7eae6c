package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/** An expandable list adapter over groups of children (bookshelves of books). */
public abstract class ExpandableGroupAdapter<G, C> extends BaseExpandableListAdapter {
    public final List<G> groups = new ArrayList<G>();
    /**
     * children.get(i) holds the children of groups.get(i), so both lists must grow and shrink
     * together.
     */
    public final List<List<C>> children = new ArrayList<List<C>>();

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they shift when rows move; hasStableIds gives false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each group counts from 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
