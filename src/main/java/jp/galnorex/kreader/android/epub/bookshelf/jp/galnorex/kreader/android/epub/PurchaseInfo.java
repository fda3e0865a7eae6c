package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import java.io.Serializable;

/**
 * Instances are immutable: both fields are final and set only in the constructor. Keep
 * serialVersionUID fixed while the fields stay.
 */
public class PurchaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int keyIndex;
    private final boolean available;

    public PurchaseInfo(int keyIndex, boolean available) {
        this.keyIndex = keyIndex;
        this.available = available;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public boolean isAvailable() {
        return available;
    }
}
