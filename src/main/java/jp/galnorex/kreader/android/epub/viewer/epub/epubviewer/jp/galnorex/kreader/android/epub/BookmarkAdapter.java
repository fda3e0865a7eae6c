/*
 * Backs a two-group expandable list of server action rows and bookmark rows. It keeps its own copy
 * of the bookmarks and a separate list of checked ones. The host feeds lists through setItems,
 * then calls refreshItems to drop checks on bookmarks that are gone. Each change to the checked
 * list is reported through Callback so the host can switch its delete button. Rows are rebuilt in
 * full in getChildView because list views are recycled.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ReadingProgress;
import jp.cdjapan.ebook.android.R;

/**
 * The bookmark list: group 0 holds the server rows (row 2 deletes the bookmarks on the server),
 * group 1 the "add a bookmark" row followed by the bookmarks. Each row carries an ItemTag; its
 * clicks go to the screen's onClickableCellClicked (set in the row layout).
 */
public class BookmarkAdapter extends BaseExpandableListAdapter {

    /**
     * Supplied by the host: the button methods are called whenever the checked list may have
     * changed, and isHeaderBusy is asked on each bookmark row bind to decide whether its checkbox
     * shows.
     */
    public interface Callback {
        void enableDeleteButton();

        void disableDeleteButton();

        boolean isHeaderBusy();
    }

    /**
     * Tag set on every child view: type is the group position and position the child position, so
     * type 1 with position 0 is the add row.
     */
    public static class ItemTag {
        private final int type;
        private final int position;

        public ItemTag(int type, int position) {
            this.type = type;
            this.position = position;
        }

        public int getType() {
            return type;
        }

        public int getPosition() {
            return position;
        }
    }

    private final Context context;
    private final Callback callback;
    /**
     * Page number compared with each bookmark's page index to mark that row activated.
     */
    private final int sourcePage;
    private final boolean editable;
    /**
     * When false, the add row in group 1 is still shown but disabled.
     */
    private final boolean hasSticky;
    /**
     * Loaded once in the constructor, so its length fixes the number of rows in group 0.
     */
    private final String[] serverRows;
    private final List<ReadingProgress> items = new ArrayList<ReadingProgress>();
    /**
     * Bookmarks ticked for deletion; it can hold entries that have left items until refreshItems
     * runs.
     */
    private final List<ReadingProgress> checkedItems = new ArrayList<ReadingProgress>();

    public BookmarkAdapter(Context context, Callback callback, int sourcePage, boolean editable, boolean sortable,
            boolean hasSticky, List<ReadingProgress> items) {
        this.context = context;
        this.callback = callback;
        this.sourcePage = sourcePage;
        this.editable = editable;
        this.hasSticky = hasSticky;
        this.serverRows = context.getResources().getStringArray(R.array.bookmark_server_rows);
        setItems(items);
    }

    /**
     * Replaces the rows with a copy of the given list, or with none when it is null; checkedItems
     * is left as is, so call refreshItems afterwards to prune it.
     */
    public void setItems(List<ReadingProgress> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void clearItems() {
        items.clear();
        checkedItems.clear();
        callback.disableDeleteButton();
    }

    // forgets the checks of bookmarks that are no longer listed
    public void refreshItems() {
        // Matches by id rather than by object and keeps the listed instance, so the contains check
        // in getChildView later finds it among the current rows; a checked id listed twice is kept
        // twice.
        List<ReadingProgress> kept = new ArrayList<ReadingProgress>();
        for (ReadingProgress item : checkedItems) {
            for (ReadingProgress listed : items) {
                if (Integer.valueOf(listed.getId()).equals(item.getId())) {
                    kept.add(listed);
                }
            }
        }
        checkedItems.clear();
        checkedItems.addAll(kept);
        // Needed because pruning can empty the list, for example when the only checked bookmark is
        // no longer listed.
        updateDeleteButton();
    }

    public List<ReadingProgress> getCheckedItems() {
        // Returns a copy so callers cannot change the checked list without the delete button being
        // updated.
        return new ArrayList<ReadingProgress>(checkedItems);
    }

    private void updateDeleteButton() {
        if (checkedItems.isEmpty()) {
            callback.disableDeleteButton();
        } else {
            callback.enableDeleteButton();
        }
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 1 has one extra leading row for adding, so three bookmarks give four rows.
        return groupPosition == 0 ? serverRows.length : items.size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Reads the group title array from resources on every call and indexes it by group
        // position.
        return context.getResources().getStringArray(R.array.bookmark_groups)[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return serverRows[childPosition];
        }
        // Null marks the add row; child k maps to items[k - 1], so child 1 is the first bookmark.
        return childPosition == 0 ? null : items.get(childPosition - 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift whenever items change, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bookmark_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.groupTitle)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bookmark_list_item, parent, false);
        }
        convertView.setTag(new ItemTag(groupPosition, childPosition));
        TextView name = (TextView) convertView.findViewById(R.id.bookmarkName);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.bookmarkCheckBox);
        // Clear the listener first: a recycled view still holds the previous row's listener, and
        // setChecked below would fire it and add or remove the wrong bookmark.
        checkBox.setOnCheckedChangeListener(null);
        // Reset every state a recycled view may carry before choosing the row kind.
        checkBox.setVisibility(View.GONE);
        convertView.setEnabled(true);
        convertView.setActivated(false);
        Object child = getChild(groupPosition, childPosition);
        if (groupPosition == 0) {
            name.setText((String) child);
            return convertView;
        }
        if (child == null) {
            name.setText(R.string.BOOKMARK_ADD_STICKY);
            // The add row stays visible but disabled when hasSticky is false.
            convertView.setEnabled(hasSticky);
            return convertView;
        }
        final ReadingProgress item = (ReadingProgress) child;
        name.setText(item.getName());
        // Bookmarks with no location get neither the page highlight nor a checkbox.
        if (item.getLocation() != null) {
            // Activated only when the page index is set and equals sourcePage, for example 12
            // against 12.
            convertView.setActivated(item.getPageIndex() != null && item.getPageIndex().intValue() == sourcePage);
            // The checkbox shows only when the list is editable and the host reports its header
            // busy.
            if (editable && callback.isHeaderBusy()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(checkedItems.contains(item));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedItems.add(item);
                        } else {
                            checkedItems.remove(item);
                        }
                        // Runs after every tick or untick so the delete button follows the list's
                        // emptiness.
                        updateDeleteButton();
                    }
                });
            }
        }
        return convertView;
    }
}
