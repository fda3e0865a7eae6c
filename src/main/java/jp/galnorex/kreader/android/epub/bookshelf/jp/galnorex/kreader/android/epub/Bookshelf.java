package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.graphics.Rect;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.List;

import jp.cdjapan.ebook.android.R;

/**
 * One page of the bookshelf pager: the shelf design's image with the shelf's books in its places.
 */
public class Bookshelf extends AbsoluteLayout {

    public interface ItemCallback {
        void onItemSelected(BookEntry item);
    }

    private final BookshelfDao design;
    private final List<BookEntry> books;
    private final ItemCallback callback;

    /**
     * The background color comes from the design. Children are placed only by layoutShelf.
     */
    public Bookshelf(Context context, BookshelfDao design, List<BookEntry> books, ItemCallback callback) {
        super(context);
        this.design = design;
        this.books = books;
        this.callback = callback;
        setBackgroundColor(design.getColor());
    }

    /** Lays the shelf out for the given size of the page. */
    public void layoutShelf(int width, int height) {
        // Earlier views are cleared first, so calling this again on a size change does not stack a
        // second image and set of books.
        removeAllViews();
        // The page size goes to the design before its image bounds and book places are read below.
        design.setBounds(new Rect(0, 0, width, height));
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(design.loadBitmap());
        Rect content = design.computeBounds();
        addView(image, new LayoutParams(content.width(), content.height(), content.left, content.top));
        // One Rect is reused for every getPageRect call.
        Rect rect = new Rect();
        // The loop stops at the shorter of the book list and the design's places. Extra books are
        // not shown, and spare places stay empty.
        for (int i = 0; i < books.size() && i < design.getPageCount(); i++) {
            BookView view = new BookView(getContext(), design.getFlags(i));
            view.bookImage.setImageResource(R.drawable.downloading);
            view.setCallback(callback);
            view.setClickable(true);
            view.setTouchFilter(new BookView.TouchFilter() {
                public boolean allowTouch() {
                    return true;
                }
            });
            // The view is added before setBounds and bindItem, so it is already in this layout
            // when they run.
            addView(view);
            view.setBounds(design.getPageRect(i, rect));
            view.bindItem(books.get(i));
        }
    }
}
