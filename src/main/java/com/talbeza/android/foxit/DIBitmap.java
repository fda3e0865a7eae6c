package com.talbeza.android.foxit;

/**
 * Represents a device independent bitmap created by {@link Foxit#createBitmap}.
 */
public final class DIBitmap extends NativeObject {

	/**
	 * Instances come only from native code, since the constructor is private.
	 */
	private DIBitmap(long nativePointer) {
		super(nativePointer);
	}

	private native void nativeDestroy() throws FoxitException;

	@Override
	public void onClose() throws FoxitException {
		// Releases the native bitmap behind the pointer.
		nativeDestroy();
	}
}
