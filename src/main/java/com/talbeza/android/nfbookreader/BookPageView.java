package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talbeza.util.epub.PageProgressionDirection;

/**
 * The book view of the viewer screen: holds the page view for the kind of book shown, a
 * {@link PageViewNovel} or (in comic mode) a {@link PageViewComic}.
 */
public class BookPageView extends FrameLayout {
    /** Color of the outline drawn around a touched link. */
    public static final int HIGHLIGHT_COLOR = Color.rgb(0x33, 0x99, 0xff);

    /**
     * At most one of these two is non-null. Both are null until a mode is chosen.
     */
    private PageViewNovel mNovelView = null;
    private PageViewComic mComicView = null;

    public BookPageView(Context context) {
        this(context, null);
    }

    public BookPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the page view for comics (true) or novels (false) the one shown. */
    public void setComicMode(boolean comic) {
        // If the requested mode is already set, the existing view and its state are kept.
        if (comic ? mComicView != null : mNovelView != null) {
            return;
        }
        // Switching modes throws away the other view and everything it holds.
        removeAllViews();
        if (comic) {
            mNovelView = null;
            mComicView = new PageViewComic(getContext());
            addView(mComicView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            mComicView = null;
            mNovelView = new PageViewNovel(getContext());
            addView(mNovelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** The novel page view, or null in comic mode. */
    public PageViewNovel getNovelView() {
        // The first access with no mode chosen selects novel mode, so the delegating getters below
        // never see both views null.
        if (mNovelView == null && mComicView == null) {
            setComicMode(false);
        }
        return mNovelView;
    }

    /** The comic page view, or null in novel mode. */
    public PageViewComic getComicView() {
        return mComicView;
    }

    public PageProgressionDirection getPageProgressionDirection() {
        // The comic view is checked first, because getNovelView returns null in comic mode.
        return mComicView != null ? mComicView.getPageProgressionDirection() : getNovelView().getPageProgressionDirection();
    }

    public PageNoManager getPageNoManager() {
        return mComicView != null ? mComicView.getPageNoManager() : getNovelView().getPageNoManager();
    }

    public int getCurrentPageNo() {
        return mComicView != null ? mComicView.getCurrentPageNo() : getNovelView().getCurrentPageNo();
    }

    /** Shows the place the URI (of the book's content) points to. */
    public void openURI(Uri uri) {
        if (mComicView != null) {
            // uri must not be null; its string form is passed on as the page reference.
            mComicView.openPageReference(uri.toString());
        } else {
            getNovelView().openPageReference(uri.toString());
        }
    }

    /** Draws the current page onto the canvas (e.g. for a screenshot). */
    public void testDraw(Canvas canvas) {
        if (mComicView != null) {
            // The comic view draws as a plain View; the novel view draws through its own testDraw.
            mComicView.draw(canvas);
        } else {
            getNovelView().testDraw(canvas);
        }
    }
}
