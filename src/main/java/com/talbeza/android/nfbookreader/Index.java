package com.talbeza.android.nfbookreader;

import java.io.Serializable;

/**
 * An entry of the table of contents (or a captioned page): a page reference with its caption.
 */
public class Index implements Serializable {
    /**
     * Serialization version; change it only when the serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    public final int mPageNo;
    /**
     * Must itself be serializable for an Index to serialize.
     */
    public final Serializable mPageReference;
    public final String mCaption;
    public final int mNestLevel;

    public Index(int pageNo, Serializable pageReference, String caption, int nestLevel) {
        mPageNo = pageNo;
        mPageReference = pageReference;
        mCaption = caption;
        mNestLevel = nestLevel;
    }
}
