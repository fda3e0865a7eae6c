package com.talbeza.android.nfbookreader;

/**
 * A text taken around a point, with the index of the character at the point.
 */
public class TextAndIndex {
    public final String text;
    public final int index;

    /**
     * Both values are stored as given; index is not checked against the length of text.
     */
    public TextAndIndex(String text, int index) {
        this.text = text;
        this.index = index;
    }
}
