package com.talbeza.android.nfbookreader;

import java.util.EventListener;
import java.util.Set;

public interface SearchManager {

    public enum Result {
        FOUND, NOT_FOUND, ERROR;
    }

    public enum Option {
        IGNORE_CASE,
        IGNORE_KANA_TYPE,
        /**
         * Without WRAP, a search stops with NOT_FOUND at the book's start or end.
         */
        WRAP, // Regardless of search direction, it is possible to search from the beginning (or end) if no match is found.
        BACKWARD; // Indicates whether the first search is forward or backward.
    }

    public interface ResultReceiver extends EventListener {
        public void onSearchFinished(Result result, int pageNo);
    }

    /**
     * basePageNo is where the first search starts. An empty option set means a forward,
     * non-wrapping search that respects case and kana type.
     */
    public void startSearch(String searchString, int basePageNo, Set<Option> options);
    public void searchNext();
    public void searchPrevious();
    public void endSearch();

    public void setResultReceiver(ResultReceiver receiver);
    public ResultReceiver getResultReceiver();
}
