package com.talbeza.android.foxit;

/**
 * Represents a page of a Foxit {@link Document}, obtained by {@link Document#loadPage}.
 */
public final class Page extends NativeObject {

	/**
	 * Instances come only from native code, since the constructor is private.
	 */
	private Page(long nativePointer) {
		super(nativePointer);
	}

	private native void nativeClose() throws FoxitException;

	@Override
	public void onClose() throws FoxitException {
		// Releases the native page behind the pointer.
		nativeClose();
	}
}
