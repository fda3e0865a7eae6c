package com.talbeza.android.foxit;

/**
 * Represents a Foxit document object.
 * <p>
 * A document object can be obtained using one of the load-methods of the
 * {@link Foxit} class.
 */
public final class Document extends NativeObject {

    /**
     * Not called from Java code here; instances come from the native loaders. The base constructor
     * takes a share of the live Foxit instance, so one must exist at that point.
     */
    private Document(long nativePointer) {
        super(nativePointer);
    }

    private native int nativeGetPageCount() throws FoxitException;

    private native Page nativeLoadPage(int pageIndex) throws FoxitException;

    private native void nativeClose() throws FoxitException;

    // //////////////////////////////////////////////////////////////////
    // Methods for the users
    // //////////////////////////////////////////////////////////////////

    /**
     * Gets the number of pages of this document.
     * 
     * @return the number of pages of this document.
     * @throws IllegalStateException
     *             if this document is released.
     */
    public int getPageCount() throws FoxitException {
        // Throws IllegalStateException once close or finalization has marked this document closed,
        // before any native call is made.
        throwIfClosed();
        return nativeGetPageCount();
    }

    /**
     * Loads a specified page.
     * 
     * @param pageIndex
     *            the index of the page.
     * @return a <code>Page</code> object that represents the loaded page.
     * @throws IllegalStateException
     *             if this document is released.
     */
    public Page loadPage(int pageIndex) throws FoxitException {
        throwIfClosed();
        return nativeLoadPage(pageIndex); // Don't call Page#throwIfClosed.
    }

    // //////////////////////////////////////////////////////////////////
    // Methods for the internals
    // //////////////////////////////////////////////////////////////////
    @Override
    public void onClose() throws FoxitException {
        // Runs at most once per instance, from NativeObject's close or finalize; the Foxit share
        // is returned in NativeObject.close, not here.
        nativeClose();
    }
}
