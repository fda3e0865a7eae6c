package com.talbeza.android.nfbookreader;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.talbeza.android.nfbookreader.rendering.CustomViewListener.Callback;

import java.util.EventListener;

/**
 * Types shared by the page views ({@link PageViewNovel}, {@link PageViewComic}): settings and
 * the listeners the application registers on them.
 */
public final class PageView {
    /**
     * Only holds the nested types; it is never instantiated.
     */
    private PageView() {
    }

    public enum AnimationType {
        NONE, CURL, SLIDE, SLIDE_WITHOUT_ANIMATION, SCROLL
    }

    public enum ScrollDirection {
        HORIZONTAL, VERTICAL
    }

    public enum ScrollState {
        SCROLLING
    }

    public enum AudioPlayingType {
        PAUSE_ON_PAGE_CHANGE, PLAY_ON_EXTERNAL_MEDIA_PLAYER
    }

    public enum MediaPlayerType {
        DEPEND_ON_CONTENTS, EXTERNAL_ALWAYS
    }

    public interface OnPageChangedListener extends EventListener {
        void onPageChanged(int pageNo, boolean isLastPage, boolean isFirstPage);
    }

    public interface PageChangeFailureListener extends EventListener {
        void onPageChangeFailure(LogicalDirection direction);
    }

    public interface BadContentListener extends EventListener {
        void badContent();
    }

    public interface CustomViewListener extends EventListener {
        void onShowCustomView(View view, Callback callback);

        void onHideCustomView();
    }

    public interface DrawListener extends EventListener {
        void onPageDrawFinished();

        void onPageDrawMiss();
    }

    public interface LowResolutionModeListener extends EventListener {
        void onResolutionReduced(float magnification);
    }

    public interface SelectionListener extends EventListener {
        void onSelectionStarted();

        void onSelectionChanged();

        void onSelectionFinished(String selectedText);
    }

    public interface HighlightListener extends EventListener {
        void onHighlightTapped(String highlightId);

        void onHighlightAdded(String highlightId);

        void onHighlightRemoved(String highlightId);
    }

    /** Registered by the application; the views keep it for it. */
    public interface ScaleListener extends EventListener {
    }

    /** Told when a pinch gesture starts and ends. */
    public interface ScaleProgressListener extends EventListener {
        void onScaleBegin();

        void onScaleEnd();
    }

    /** Told when the background pagination (analysis) of the content has finished. */
    public interface AnalysisListener extends EventListener {
        void onAnalysisFinished();
    }

    /**
     * Reading analytics: page changes (with the time spent on the previous page), taps, pinches,
     * and the displayed part of each page in percent of the page.
     */
    public interface PageAnalyticsListener extends EventListener {
        enum PageAnalyticsType {
            PAGE_SCROLL, PAGE_ZOOM
        }

        /**
         * Per the interface doc, the area is the displayed part of the page in percent.
         */
        final class PageAnalyticsArea {
            public final int pageNo;
            public final RectF area;

            public PageAnalyticsArea(int pageNo, RectF area) {
                this.pageNo = pageNo;
                this.area = area;
            }

            /**
             * Compares only the areas, not the page numbers; a null other is never equal.
             */
            public boolean equalArea(PageAnalyticsArea other) {
                return other != null && area.equals(other.area);
            }
        }

        /**
         * elapsedMillis is the time spent on previousPageNo.
         */
        void onPageChanged(int previousPageNo, int pageNo, int elapsedMillis);

        void onPageTapped(PointF point);

        void onPageDoubleTapped(PointF point);

        void onPagePinchOnStarted(PointF point1, PointF point2);

        void onPagePinchOnEnded(PointF point1, PointF point2);

        void onPageScrolled(PageAnalyticsArea[] areas);

        void onPageZoomed(PageAnalyticsArea[] areas);
    }
}
