package com.talbeza.android.nfbookreader;

/**
 * A highlight given by the application, addressed by an EPUB CFI.
 */
public class ExtraHighlight {
    public final String id;
    public final int color;
    /**
     * Kept as given; the CFI is not parsed here.
     */
    public final String epubcfi;

    public ExtraHighlight(String id, int color, String epubcfi) {
        this.id = id;
        this.color = color;
        this.epubcfi = epubcfi;
    }
}
