package com.talbeza.android.nfbookreader.rendering;

/**
 * A sheet with its rendered image, as the views draw it.
 */
public final class RenderedSheet {
    public final int minPageNo;
    public final int maxPageNo;
    public final SheetImage sheetImage;
    /** Identifies the sheet the image is of (the scroll indicator resets when it changes). */
    public final Object scrollSheetID;
    public final ScaleSetting scaleSetting;
    public final int preferredOrientation;

    /**
     * Values are copied out of the state, so this object does not hold the state.
     */
    public RenderedSheet(Sheet.State state, SheetImage sheetImage) {
        Sheet sheet = state.getSheet();
        this.minPageNo = sheet.getMinPageNo();
        this.maxPageNo = sheet.getMaxPageNo();
        this.sheetImage = sheetImage;
        // The Sheet object itself serves as the ID. It changes only when an image of a different
        // sheet object arrives.
        this.scrollSheetID = sheet;
        this.scaleSetting = state.getScaleSetting();
        this.preferredOrientation = state.getPreferredOrientation();
    }

    public boolean containsPageNo(int pageNo) {
        // Both ends are inclusive.
        return minPageNo <= pageNo && pageNo <= maxPageNo;
    }
}
