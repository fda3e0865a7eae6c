package com.talbeza.android.foxit;

import android.util.Log;

/**
 * Base class of native-coded objects.
 * Automatically clean up native resources on GC(Garbage Collection).
 * However this finalizing strategy is a FALLBACK.
 * Users should {@linkplain #close close} each object explicitly if possible.
 */
public abstract class NativeObject {

	private final Foxit mFoxit;
	private final long mNativePointer;
	private boolean mIsClosed;

	// //////////////////////////////////////////////////////////////////
	// Methods for the users
	// //////////////////////////////////////////////////////////////////
	/**
	 * This method must be explicitly called for each instance of this class,
	 * just like closing a stream instance.
	 * Calling this method multiple times on the same instance will cause
	 * {@link IllegalStateException}.
	 * 
	 * @see #onClose
	 */
	public final void close() throws FoxitException {
		// Prevent double-closing.
		synchronized (this) {
			// The flag is set under the lock before onClose, so a second close throws even if the
			// first onClose failed.
			throwIfClosed();
			mIsClosed = true;
		}
		try {
			onClose();
		} finally {
			// Runs even when onClose throws, so the share taken in the constructor is always
			// returned.
			mFoxit.close();
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Methods for the internals
	// //////////////////////////////////////////////////////////////////
	public NativeObject(long nativePointer) {
		// Takes a Foxit share that close returns; construct only while an instance is live.
		mFoxit = Foxit.getInstance();
		mIsClosed = false;
		mNativePointer = nativePointer;
	}

	/**
	 * Users should {@linkplain #close close} each object explicitly instead of
	 * relying on me.
	 * 
	 * @throws Throwable
	 *             from subclasses.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			if (!mIsClosed) {
				Log.e("Foxit", "Unreleased object being garbage-collected! "
						+ this);
				// Marked before onClose so the native release runs only once per object.
				mIsClosed = true;
				onClose();
			}
		} finally {
			super.finalize();
		}
	}

	public final void throwIfClosed() {
		if (mIsClosed) {
			throw new IllegalStateException("Already released");
		}
	}

	/**
	 * Here is the place to release all native resources associated with this
	 * object.
	 */
	public abstract void onClose() throws FoxitException;
}
