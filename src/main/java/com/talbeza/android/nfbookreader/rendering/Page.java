package com.talbeza.android.nfbookreader.rendering;

/**
 * A page that a {@link SheetList} lays out on sheets.
 */
public interface Page {
    /**
     * The page number, in the same numbering as a sheet's min and max page.
     */
    int getPageNo();
}
