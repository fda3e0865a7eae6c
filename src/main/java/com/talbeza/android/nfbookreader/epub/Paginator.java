package com.talbeza.android.nfbookreader.epub;

import android.os.Looper;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.OPFPackageDocumentJSON;
import com.talbeza.util.epub.PageProgressionDirection;

import java.io.Serializable;
import java.util.List;

/**
 * Lays out the chapters of a book into a {@link PaginatedEPUBContent} on the WebView thread and
 * gives the result, a {@link PaginatedEPUBContentProxy} for the thread that started it, to
 * {@link #mResultReturner}.
 */
public abstract class Paginator {
    /** What a pagination is made from; {@link #start()} runs it. */
    public static final class Starter {
        /** Cancelling it abandons the pagination; it also receives the result. */
        public TaskBroker<?, ?> canceller;
        public RenderingController renderingController;
        public EPUBPublication publication;
        public List<Chapter> chapters;
        public PageProgressionDirection preferredDirection;
        public PaginationParameter parameter;
        /** The number of pages shown at most (a preview), 0 for all. */
        public int maxPageCount;
        public Serializable startReference;
        public Cache cache;
        public int backgroundColor;
        public LoadingImage.Builder loadingImageBuilder;
        public DropShadowSet dropShadowSet;
        public int interPageSpace;

        /**
         * Starts the pagination on the WebView thread. Fixed layout view types go to
         * {@link OMFAdvancedPaginator}; comics, scrolled views and books with advertisements to
         * {@link JSONAdvancedPaginator}.
         *
         * @return the canceller, which gets the {@link PaginatedContent}, or null if it failed
         */
        @SuppressWarnings("unchecked")
        public TaskBroker<?, PaginatedContent> start() {
            // The canceller is also where the result goes, so it is cast to take a
            // PaginatedContent; it has to be a broker that accepts one.
            final TaskBroker<?, PaginatedContent> result = (TaskBroker<?, PaginatedContent>) canceller;
            // Taken on the calling thread, before the hop to the WebView thread. It is null if
            // that thread has no Looper.
            final Looper foregroundLooper = Looper.myLooper();
            RenderingController.getWebViewThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // A pagination cancelled before the WebView thread reaches it makes no
                    // paginator and sets no result.
                    if (result.isCancelled()) {
                        return;
                    }
                    try {
                        Paginator paginator = usesOMFPaginator()
                                ? new OMFAdvancedPaginator(Starter.this) : new JSONAdvancedPaginator(Starter.this);
                        // Set before start() so the paginator has it from the beginning.
                        paginator.mForegroundLooper = foregroundLooper;
                        paginator.start();
                    } catch (RuntimeException e) {
                        Log.e("pagination failed", e);
                        // A null result tells the canceller the pagination failed. Only
                        // RuntimeExceptions are caught here.
                        result.setResult(null);
                    }
                }
            });
            return result;
        }

        /**
         * The OMF paginator is used only when all of these hold: an OMF view type is set, there
         * are no advertisements, the view does not scroll, and no chapter is linked through the
         * JSON package document or has media type application/comic. One such chapter sends the
         * whole book to the JSON paginator.
         */
        private boolean usesOMFPaginator() {
            if (parameter.omfPageViewType == null || parameter.advertisementManager != null
                    || parameter.animationType == PageView.AnimationType.SCROLL) {
                return false;
            }
            for (Chapter chapter : chapters) {
                if (chapter.getFileLinkInfo() instanceof OPFPackageDocumentJSON.FileLinkInfo
                        || chapter.getMediaType().equals("application/comic")) {
                    return false;
                }
            }
            return true;
        }
    }

    protected final PaginationParameter mParameter;
    protected final List<Chapter> mChapters;
    protected final PageProgressionDirection mPreferredDirection;
    protected final int mMaxPageCount;
    protected final RenderingController mRenderingController;
    protected final int mBackgroundColor;
    protected final LoadingImage.Builder mLoadingImageBuilder;
    protected final DropShadowSet mDropShadowSet;
    protected final int mInterPageSpace;
    protected final EPUBPublication mPublication;
    /** The Looper of the thread that started the pagination; the result is used there. */
    protected Looper mForegroundLooper;
    protected final TaskBroker<?, ? super PaginatedEPUBContentProxy> mResultReturner;

    @SuppressWarnings("unchecked")
    protected Paginator(Starter starter) {
        mParameter = starter.parameter;
        mChapters = starter.chapters;
        mPreferredDirection = starter.preferredDirection;
        mMaxPageCount = starter.maxPageCount;
        mRenderingController = starter.renderingController;
        mBackgroundColor = starter.backgroundColor;
        mLoadingImageBuilder = starter.loadingImageBuilder;
        mDropShadowSet = starter.dropShadowSet;
        mInterPageSpace = starter.interPageSpace;
        mPublication = starter.publication;
        // The same object as the Starter's canceller; see Starter.start().
        mResultReturner = (TaskBroker<?, ? super PaginatedEPUBContentProxy>) starter.canceller;
    }

    /** Runs the pagination on the WebView thread and sets the result. */
    public abstract void start();
}
