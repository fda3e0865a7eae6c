package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Context;
import android.text.TextUtils;

import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.BookPageView;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.PageViewComic;
import com.talbeza.android.nfbookreader.PageViewNovel;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

/**
 * The book view of the reader: the engine's BookPageView in novel mode for reflowable books, in
 * comic mode for pre-paginated ones, with the rest of the page view's calls the reader makes.
 */
public class BookView extends BookPageView {
    private final PageViewNovel novel;
    private final PageViewComic comic;

    /**
     * The mode is set before the two views are read. Every call below goes to novel when it is
     * non-null and to comic otherwise, so one of them must be non-null.
     */
    public BookView(Context context, boolean prePaginated) {
        super(context);
        setComicMode(prePaginated);
        novel = getNovelView();
        comic = getComicView();
    }

    /**
     * This reads whether a comic view exists, not the flag given to the constructor.
     */
    public boolean isComic() {
        return comic != null;
    }

    /**
     * Only the active view gets listeners.
     */
    public void setListeners(PageView.OnPageChangedListener pageListener, UserEventListener userListener,
            PageView.PageChangeFailureListener failureListener, PageView.SelectionListener selectionListener,
            PageView.HighlightListener highlightListener, ExternalMediaPlayerListener mediaListener) {
        if (novel != null) {
            novel.setOnPageChangedListener(pageListener);
            novel.setUserEventListener(userListener);
            novel.setPageChangeFailureListener(failureListener);
            novel.setSelectionListener(selectionListener);
            novel.setHighlightListener(highlightListener);
            novel.setExternalMediaPlayerListener(mediaListener);
        } else {
            comic.setOnPageChangedListener(pageListener);
            comic.setUserEventListener(userListener);
            comic.setPageChangeFailureListener(failureListener);
            comic.setSelectionListener(selectionListener);
            comic.setHighlightListener(highlightListener);
            comic.setExternalMediaPlayerListener(mediaListener);
        }
    }

    public void setContents(Book book, Serializable reference) {
        if (novel != null) {
            novel.setContents(book, reference);
        } else {
            comic.setContents(book, reference);
        }
    }

    public boolean isLastPage() {
        return novel != null ? novel.isLastPage() : comic.isLastPage();
    }

    public boolean goSpecificPage(int pageNo) {
        return novel != null ? novel.goSpecificPage(pageNo) : comic.goSpecificPage(pageNo);
    }

    public Serializable getPageReference() {
        return novel != null ? novel.getPageReference() : comic.getPageReference();
    }

    public void openPageReference(Serializable reference) {
        if (novel != null) {
            novel.openPageReference(reference);
        } else {
            comic.openPageReference(reference);
        }
    }

    // a location as the reader keeps it: a page number, or the URI of a chapter or of an epubcfi fragment
    public static Serializable toReference(String location) {
        // All-digit text becomes an Integer page number, and anything else becomes a URI. For
        // example, "12" gives 12, and "text/ch2.xhtml#p3" gives a URI. A number beyond int range
        // throws NumberFormatException, and malformed URI text throws IllegalArgumentException.
        // openURI keeps null and empty text out.
        return TextUtils.isDigitsOnly(location) ? (Serializable) Integer.valueOf(location) : URI.create(location);
    }

    public void openURI(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            openPageReference(toReference(uri));
        }
    }

    // the location of the page shown; null before the book is laid out
    public String getLocation() {
        Serializable reference = getPageReference();
        if (reference != null) {
            // The text reads back through toReference, since an Integer prints as digits and a URI
            // as its string form.
            return reference.toString();
        }
        // With no reference, the page number is used. Integer.MIN_VALUE from it is treated as no
        // page shown yet.
        int pageNo = getCurrentPageNo();
        return pageNo == Integer.MIN_VALUE ? null : String.valueOf(pageNo);
    }

    public List<Index> getIndexList() {
        return novel != null ? novel.getIndexList() : comic.getIndexList();
    }

    public void addHighlightFromCurrentSelection(String memo, int color) {
        if (novel != null) {
            novel.addHighlightFromCurrentSelection(memo, color);
        } else {
            comic.addHighlightFromCurrentSelection(memo, color);
        }
    }

    public void removeHighlight(String id) {
        if (novel != null) {
            novel.removeHighlight(id);
        } else {
            comic.removeHighlight(id);
        }
    }

    public void endSelection() {
        if (novel != null) {
            novel.endSelection();
        } else {
            comic.endSelection();
        }
    }

    public void invalidatePage(boolean repaginate) {
        if (novel != null) {
            novel.invalidatePage(repaginate);
        } else {
            comic.invalidatePage(repaginate);
        }
    }

    /**
     * The lifecycle calls from here down reach only the active view.
     */
    public void onStart() {
        if (novel != null) {
            novel.onStart();
        } else {
            comic.onStart();
        }
    }

    public void onResume() {
        if (novel != null) {
            novel.onResume();
        } else {
            comic.onResume();
        }
    }

    public void onPause() {
        if (novel != null) {
            novel.onPause();
        } else {
            comic.onPause();
        }
    }

    public void onStop() {
        if (novel != null) {
            novel.onStop();
        } else {
            comic.onStop();
        }
    }

    public void finish() {
        if (novel != null) {
            novel.finish();
        } else {
            comic.finish();
        }
    }
}
