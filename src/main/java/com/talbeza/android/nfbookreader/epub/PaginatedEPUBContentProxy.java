/*
 * Makes a PaginatedEPUBContent usable from other threads by running every call that touches it on
 * the thread of a worker Looper and delivering its notifications on a UI Looper. Queries that need
 * an answer wrap their argument in a TaskBroker, post it to ContentHandler and block until a
 * result is set. Search commands and close are posted without waiting. ListenerHandler is
 * registered as both the content's listener and its search result receiver. It refreshes the
 * mirrored page number manager when pages change and re-posts each event to the UI thread for this
 * proxy's own listener and receiver. The table of contents is read from the publication on the
 * calling thread, and chapters are read from the content on the calling thread.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.SearchParameter;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.ComicContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.util.epub.EPUBPublication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public final class PaginatedEPUBContentProxy extends PaginatedContent implements SearchManager {

    /**
     * Request codes understood by ContentHandler. They only need to be distinct from each other,
     * because ListenerHandler has its own code space.
     */
    private static final int MSG_SHEET_FOR_NO = 1;
    private static final int MSG_PAGE_NO_FOR_REFERENCE = 2;
    private static final int MSG_SEARCH_START = 3;
    private static final int MSG_SEARCH_NEXT = 4;
    private static final int MSG_SEARCH_PREVIOUS = 5;
    private static final int MSG_SEARCH_END = 6;
    private static final int MSG_CLOSE = 7;
    private static final int MSG_SHEET_FOR_SCROLL_OFFSET = 8;
    private static final int MSG_SHEETS_FOR_SCROLL_OFFSET = 9;

    private final PaginatedEPUBContent mContent;
    /**
     * Handed out by getPageNoManager. It copies the content's manager at construction and again
     * whenever a sheet is added or the page count is fixed, so callers read page numbers without a
     * round trip to the worker thread.
     */
    private final PageNoManager.MirroringPageNoManager mPageNoManager;
    private final ContentHandler mContentHandler;
    /**
     * Set only through setResultReceiver. ListenerHandler calls it without a null check when a
     * search finishes, so it has to be set before startSearch is used.
     */
    private SearchManager.ResultReceiver mSearchResultReceiver = null;
    private final EPUBPublication mPublication;

    public PaginatedEPUBContentProxy(
            PaginatedEPUBContent content, EPUBPublication publication, Looper uiLooper,
            Looper workerLooper) {
        mContentHandler = new ContentHandler(workerLooper);
        mContent = content;
        mPageNoManager = new PageNoManager.MirroringPageNoManager();
        mPublication = publication;
        // Copies the content's state up front so page numbers are readable before the first
        // listener callback arrives.
        mPageNoManager.mirror(content.getPageNoManager());
        // コンテンツからの通知は uiLooper 上の ListenerHandler で受ける。
        ListenerHandler uiHandler = new ListenerHandler(uiLooper);
        // The same ListenerHandler instance serves as both content listener and search receiver,
        // so every callback from the content is funnelled through the UI looper.
        content.setContentListener(uiHandler);
        content.getSearchManager().setResultReceiver(uiHandler);
    }

    /**
     * Waits without reacting to interrupts until the broker's result has been set. An
     * ExecutionException is rethrown as AssertionError, so callers never see a checked failure.
     */
    private static <R> R awaitResult(TaskBroker<?, R> broker) {
        try {
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Prefers the navigation list named "toc" and falls back to the publication's nav points when
     * no such list exists.
     */
    private static EPUBPublication.NavigationItem[] getNavigationItems(
            EPUBPublication epubPublication) {
        EPUBPublication.NavigationList navigationList =
                epubPublication.getNavigationList("toc");
        if (navigationList != null) {
            return navigationList.getItems();
        } else {
            return epubPublication.getNavPoints();
        }
    }
    @Override
    public void close() {
        // Returns at once. Because Handler messages posted this way are handled in order, requests
        // queued earlier still run against the content before it is closed.
        mContentHandler.sendEmptyMessage(MSG_CLOSE);
    }

    @Override
    public Sheet getSheetForPageNo(int page) {
        // Blocks the caller until ContentHandler has asked the content for the sheet and stored it
        // in the broker.
        TaskBroker<Integer, Sheet> broker = new TaskBroker<>(page);
        mContentHandler.sendMessage(MSG_SHEET_FOR_NO, broker);
        return awaitResult(broker);
    }

    @Override
    public List<Index> getIndexList(TaskBroker<?, ?> reservedTaskBroker) {
        EPUBPublication epubPublication = mPublication;
        // A proxy built without a publication reports an empty table of contents rather than null.
        if (epubPublication == null) {
            return Collections.emptyList();
        }
        EPUBPublication.NavigationItem[] publicationItems = getNavigationItems(epubPublication);
        List<Index> indexList = new ArrayList<>(publicationItems.length);
        for (EPUBPublication.NavigationItem publicationItem : publicationItems) {
            // ナビゲーションアイテムの hidden = true の時は目次に表示しない。
            if (publicationItem.isHidden()) {
                continue;
            }
            // The first argument is left as Integer.MIN_VALUE, the same value
            // getPageNoForReference returns for a reference it cannot resolve.
            indexList.add(new Index(Integer.MIN_VALUE,
                    publicationItem.getURI(), publicationItem.getCaption(),
                    publicationItem.getNestLevel()));
        }
        return indexList;
    }

    @Override
    public PageProgressionDirection getPageProgressionDirection() {
        return mContent.getPageProgressionDirection();
    }

    @Override
    public PageNoManager getPageNoManager() {
        return mPageNoManager;
    }

    @Override
    public int getPageNoForReference(Serializable reference) {
        // Null is answered immediately without posting anything. Integer references skip the
        // conversion below and go to the worker as they are.
        if (reference == null) {
            return Integer.MIN_VALUE;
        } else if (!(reference instanceof Integer)) {
            // For example, "epubcfi(/6/4)" becomes "#epubcfi(/6/4)" before conversion. Strings
            // with other prefixes are converted unchanged.
            if (reference.toString().startsWith("epubcfi")
                    || reference.toString().startsWith("char-index")) {
                // epubcfi や char-index で始まる参照はフラグメントとして扱うため '#' を付ける。
                reference = "#" + reference;
            }
            reference = Utils.toURI(reference);
            // A reference that Utils.toURI cannot convert yields Integer.MIN_VALUE without
            // involving the worker.
            if (reference == null) {
                return Integer.MIN_VALUE;
            }
        }
        TaskBroker<Serializable, Integer> broker = new TaskBroker<>(reference);
        // Unlike the sheet queries, the worker hands this broker to requestPageNoForReference. The
        // result is therefore set by the content, not by ContentHandler.
        mContentHandler.sendMessage(MSG_PAGE_NO_FOR_REFERENCE, broker);
        return awaitResult(broker);
    }

    // SearchManager

    @Override
    public PaginatedEPUBContentProxy getSearchManager() {
        // Returning the proxy rather than the content's own manager ensures that search commands
        // also travel through the worker thread.
        return this;
    }

    @Override
    public void startSearch(String keyword, int pageNo, Set<SearchManager.Option> options) {
        // Returns immediately. The outcome comes later through onSearchFinished on the UI thread.
        SearchParameter searchParameter = new SearchParameter(keyword, pageNo, options);
        mContentHandler.sendMessage(MSG_SEARCH_START, searchParameter);
    }

    @Override
    public void searchNext() {
        mContentHandler.sendEmptyMessage(MSG_SEARCH_NEXT);
    }

    @Override
    public void searchPrevious() {
        mContentHandler.sendEmptyMessage(MSG_SEARCH_PREVIOUS);
    }

    @Override
    public void endSearch() {
        mContentHandler.sendEmptyMessage(MSG_SEARCH_END);
    }

    @Override
    public void setResultReceiver(SearchManager.ResultReceiver resultReceiver) {
        // Only stored here. The content keeps ListenerHandler as its receiver and this receiver is
        // called from there.
        mSearchResultReceiver = resultReceiver;
    }

    @Override
    public SearchManager.ResultReceiver getResultReceiver() {
        return mSearchResultReceiver;
    }

    @Override
    public List<Chapter> getChapters() {
        // Read on the calling thread, not through ContentHandler.
        if (mContent == null) {
            return null;
        }
        return mContent.getChapters();
    }

    @Override
    public Sheet getSheetForScrollOffset(final ComicContentOperatorProxy.ScrollParam param) {
        // Same blocking round trip as getSheetForPageNo, but the sheet is located by scroll
        // position.
        TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet> broker = new TaskBroker<>(param);
        mContentHandler.sendMessage(MSG_SHEET_FOR_SCROLL_OFFSET, broker);
        return awaitResult(broker);
    }

    @Override
    public Sheet[] getSheetsForScrollOffset(final ComicContentOperatorProxy.ScrollParam param) {
        TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet[]> broker = new TaskBroker<>(param);
        mContentHandler.sendMessage(MSG_SHEETS_FOR_SCROLL_OFFSET, broker);
        // Returns the worker's array as the content produced it.
        return awaitResult(broker);
    }

    /**
     * PaginatedEPUBContentの操作を渡されたLooperのスレッド内で行うためのHandler。
     */
    private final class ContentHandler extends Handler {

        public ContentHandler(Looper looper) {
            super(looper);
        }

        /**
         * PaginatedEPUBContentの処理をHandlerスレッド内で行う。
         */
        @Override
        @SuppressWarnings("unchecked") // Suppress warning about assignments to TaskBroker
        public void handleMessage(Message msg) {
            // Each case casts msg.obj to the type its posting method put there. Cases that set a
            // broker result are what release the caller blocked in awaitResult. Codes without a
            // case are ignored.
            switch (msg.what) {
                case MSG_SHEET_FOR_NO: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHEET_FOR_NO)");
                    TaskBroker<Integer, Sheet> broker = (TaskBroker<Integer, Sheet>) msg.obj;
                    Integer param = broker.getParameter();
                    Sheet result = mContent.getSheetForPageNo(param);
                    broker.setResult(result);
                    break;
                }
                case MSG_PAGE_NO_FOR_REFERENCE: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_PAGE_NO_FOR_REFERENCE)");
                    TaskBroker<Serializable, Integer> broker
                            = (TaskBroker<Serializable, Integer>) msg.obj;
                    mContent.requestPageNoForReference(broker);
                    break;
                }
                case MSG_SEARCH_START: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_START)");
                    SearchParameter param = (SearchParameter) msg.obj;
                    mContent.getSearchManager().startSearch(param.keyword, param.pageNo,
                            param.options);
                    break;
                }
                case MSG_SEARCH_NEXT: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_NEXT)");
                    mContent.getSearchManager().searchNext();
                    break;
                }
                case MSG_SEARCH_PREVIOUS: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_PREVIOUS)");
                    mContent.getSearchManager().searchPrevious();
                    break;
                }
                case MSG_SEARCH_END: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_END)");
                    mContent.getSearchManager().endSearch();
                    break;
                }
                case MSG_CLOSE: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_CLOSE)");
                    mContent.close();
                    break;
                }
                case MSG_SHEET_FOR_SCROLL_OFFSET: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHEET_FOR_SCROLL_OFFSET)");
                    TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet> broker
                            = (TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet>) msg.obj;
                    ComicContentOperatorProxy.ScrollParam param = broker.getParameter();
                    Sheet result = mContent.getSheetForScrollOffset(param);
                    broker.setResult(result);
                    break;
                }
                case MSG_SHEETS_FOR_SCROLL_OFFSET: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHEETS_FOR_SCROLL_OFFSET)");
                    TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet[]> broker =
                            (TaskBroker<ComicContentOperatorProxy.ScrollParam, Sheet[]>) msg.obj;
                    ComicContentOperatorProxy.ScrollParam param = broker.getParameter();
                    Sheet[] result = mContent.getSheetsForScrollOffset(param);
                    broker.setResult(result);
                    break;
                }
            }
        }

        /**
         * Shorthand used by the proxy's methods to post a request with its argument in obj.
         */
        public void sendMessage(int what, Object param) {
            obtainMessage(what, param).sendToTarget();
        }
    }

    /**
     * Its callback methods run on whichever thread the content calls them from. Each one only
     * updates the mirror or posts a message, and handleMessage then forwards the event on the UI
     * looper.
     */
    private final class ListenerHandler extends Handler
            implements PaginatedContent.ContentListener, SearchManager.ResultReceiver {

        /**
         * Event codes for this handler only. Numeric overlap with ContentHandler's codes does not
         * matter because the two handlers have separate queues.
         */
        private static final int MSG_NEW_SHEET_ADDED = 1;
        private static final int MSG_PAGE_COUNT_FIXED = 2;
        private static final int MSG_SHEET_CONTENT_CHANGED = 3;
        private static final int MSG_SEARCH_FINISHED = 4;
        private static final int MSG_HIGHLIGHT_TAPPED = 5;
        private static final int MSG_SHOW_CUSTOM_VIEW = 6;
        private static final int MSG_HIDE_CUSTOM_VIEW = 7;

        public ListenerHandler(Looper uiLooper) {
           super(uiLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The listener is looked up when the message is delivered, not when it was posted.
            // With none registered, every event is dropped, including search results, even though
            // those go to mSearchResultReceiver.
            PaginatedContent.ContentListener contentListener = getContentListener();
            if (contentListener == null) {
                return;
            }
            // Listeners receive the proxy, not the wrapped content, as the source of each event.
            PaginatedContent content = PaginatedEPUBContentProxy.this;
            switch (msg.what) {
                case MSG_NEW_SHEET_ADDED: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_NEW_SHEET_ADDED)");
                    contentListener.newSheetAdded(content, (Sheet) msg.obj);
                    break;
                }
                case MSG_PAGE_COUNT_FIXED: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_PAGE_COUNT_FIXED)");
                    contentListener.pageCountFixed(content);
                    break;
                }
                case MSG_SHEET_CONTENT_CHANGED: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHEET_CONTENT_CHANGED)");
                    contentListener.sheetContentChanged(content, (Sheet) msg.obj);
                    break;
                }
                case MSG_SEARCH_FINISHED: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_FINISHED)");
                    // targetPageNo travels in arg1, as packed by onSearchFinished.
                    mSearchResultReceiver.onSearchFinished((SearchManager.Result) msg.obj, msg.arg1);
                    break;
                }
                case MSG_HIGHLIGHT_TAPPED: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_HIGHLIGHT_TAPPED)");
                    contentListener.highlightTapped(content, (String) msg.obj);
                    break;
                }
                case MSG_SHOW_CUSTOM_VIEW: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHOW_CUSTOM_VIEW)");
                    contentListener.showCustomView((CustomViewListener.CustomViewContainer) msg.obj);
                    break;
                }
                case MSG_HIDE_CUSTOM_VIEW: {
                    Log.d(getClass().getSimpleName() + ":handleMessage(MSG_HIDE_CUSTOM_VIEW)");
                    contentListener.hideCustomView();
                    break;
                }
            }
        }

        @Override
        public void newSheetAdded(PaginatedContent content, Sheet sheet) {
            // The mirror is refreshed before posting, so when the UI thread handles the event the
            // page number manager already includes the new sheet.
            mPageNoManager.mirror(mContent.getPageNoManager());
            obtainMessage(MSG_NEW_SHEET_ADDED, sheet).sendToTarget();
        }

        @Override
        public void sheetContentChanged(PaginatedContent content, Sheet sheet) {
            obtainMessage(MSG_SHEET_CONTENT_CHANGED, sheet).sendToTarget();
        }

        @Override
        public void pageCountFixed(PaginatedContent content) {
            mPageNoManager.mirror(mContent.getPageNoManager());
            sendEmptyMessage(MSG_PAGE_COUNT_FIXED);
        }

        @Override
        public void onSearchFinished(SearchManager.Result result, int targetPageNo) {
            // arg2 is unused and set to 0.
            obtainMessage(MSG_SEARCH_FINISHED, targetPageNo, 0, result).sendToTarget();
        }

        @Override
        public void highlightTapped(PaginatedContent content, String href) {
            obtainMessage(MSG_HIGHLIGHT_TAPPED, href).sendToTarget();
        }

        @Override
        public void showCustomView(CustomViewListener.CustomViewContainer viewContainer) {
            obtainMessage(MSG_SHOW_CUSTOM_VIEW, viewContainer).sendToTarget();
        }

        @Override
        public void hideCustomView() {
            obtainMessage(MSG_HIDE_CUSTOM_VIEW).sendToTarget();
        }

    }
}
