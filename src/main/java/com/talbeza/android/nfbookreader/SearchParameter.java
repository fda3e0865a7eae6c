package com.talbeza.android.nfbookreader;

import java.util.Set;

/**
 * Parameters of a search started on the content thread.
 */
public class SearchParameter {
    public final String keyword;
    public final int pageNo;
    public final Set<SearchManager.Option> options;

    public SearchParameter(String keyword, int pageNo, Set<SearchManager.Option> options) {
        this.keyword = keyword;
        this.pageNo = pageNo;
        // The set is stored as given, not copied, so later changes by the caller show through
        // here.
        this.options = options;
    }
}
