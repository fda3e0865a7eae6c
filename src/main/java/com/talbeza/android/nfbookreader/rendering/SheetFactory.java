package com.talbeza.android.nfbookreader.rendering;

/**
 * Makes the sheets of a {@link SheetList}.
 */
public interface SheetFactory<P extends Page> {
    /** A sheet holding one page that is a spread by itself. */
    Sheet createOnePageSheet(P page);

    /** A sheet of two facing pages; either may be null (blank side). */
    Sheet createTwoPageSheet(P verso, P recto);
}
