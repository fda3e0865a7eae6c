package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.SearchManager;

import java.util.Set;

/**
 * The search going on, whose matches are marked when pages are drawn.
 */
public final class SearchState {
    public final String keyword;
    public final Set<SearchManager.Option> options;

    /**
     * The options set is kept as given, not copied, so later changes to it change this state too.
     */
    public SearchState(String keyword, Set<SearchManager.Option> options) {
        this.keyword = keyword;
        this.options = options;
    }
}
