package jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.cdjapan.ebook.android.R;

/**
 * The purchased books grouped by bookshelf, with the books chosen for a bulk operation.
 */
public class BookListAdapter2 extends ExpandableGroupAdapter<BookListAdapter2.Shelf, BookFileInfo> {

    public static class Shelf {
        public final long id;
        public final String name;

        public Shelf(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The row that is being moved to another place. */
    public static class ItemSelection {
        /**
         * -1 in both fields means no row is moving; getChildView hides only the row that matches
         * both.
         */
        public int group = -1;
        public int child = -1;

        public void select(int group, int child) {
            this.group = group;
            this.child = child;
        }

        public void clear() {
            select(-1, -1);
        }
    }

    public final ItemSelection movingItemSelection = new ItemSelection();
    /**
     * Kept apart from the groups; clear and excludeBooks drop books from it as well.
     */
    private final List<BookFileInfo> selection = new ArrayList<BookFileInfo>();
    private final LayoutInflater inflater;
    private boolean selectable;

    public BookListAdapter2(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void clear() {
        // Does not redraw. Callers notify afterwards, as setBooks does.
        groups.clear();
        children.clear();
        selection.clear();
    }

    public void addGroup(long bookshelfId, String name, List<BookFileInfo> books) {
        groups.add(new Shelf(bookshelfId, name));
        // The books are copied, so later changes to the caller's list do not reach the adapter.
        children.add(new ArrayList<BookFileInfo>(books));
    }

    /** Shows the given books as one group. */
    public void setBooks(List<BookFileInfo> books) {
        clear();
        // -1 and an empty name mark the single unnamed group.
        addGroup(-1L, "", books);
        notifyDataSetChanged();
    }

    public void excludeBooks(List<BookFileInfo> books) {
        for (List<BookFileInfo> group : children) {
            // Removes every entry equal to one of the given books, in every group.
            group.removeAll(books);
        }
        selection.removeAll(books);
        notifyDataSetChanged();
    }

    public boolean isSelected(BookFileInfo book) {
        return selection.contains(book);
    }

    public void toggle(BookFileInfo book) {
        // remove gives false when the book was not picked, so one call picks or unpicks it.
        if (!selection.remove(book)) {
            selection.add(book);
        }
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected) {
        selection.clear();
        if (selected) {
            for (List<BookFileInfo> group : children) {
                selection.addAll(group);
            }
        }
        notifyDataSetChanged();
    }

    public List<BookFileInfo> getSelection() {
        // The live list: changes made through it alter the picks without a redraw.
        return selection;
    }

    public List<BookFileInfo> getSelectedBooks() {
        // A copy, which later picks do not change.
        return new ArrayList<BookFileInfo>(selection);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.book_list_group, parent, false);
        ((TextView) view.findViewById(R.id.BookListGroupName)).setText(getGroup(groupPosition).name);
        ((TextView) view.findViewById(R.id.BookListGroupAmount)).setText(String.valueOf(getChildrenCount(groupPosition)));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.book_list_item, parent, false);
        BookFileInfo book = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.BookTitle)).setText(book.getTitle());
        ((TextView) view.findViewById(R.id.BookId)).setText(book.getKey());
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.BookCheckBox);
        // GONE rather than INVISIBLE, so the box takes no room outside select mode.
        checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        checkBox.setChecked(isSelected(book));
        boolean moving = movingItemSelection.group == groupPosition && movingItemSelection.child == childPosition;
        // Set on every bind because rows are recycled; otherwise a reused row would stay hidden.
        // The moving row keeps its slot but is not drawn.
        view.setVisibility(moving ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
