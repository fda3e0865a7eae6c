package com.talbeza.android.foxit;

import android.os.MemoryFile;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * This class encapsulates the functions of Foxit PDF library.
 * <p>
 * Some APIs of this class are reference-counted.
 * The following is an example of a pair of reference-counted method.
 * <pre><code>
Foxit lib = Foxit.init();  // reference count = 0 -&gt; 1
try {
    Document doc1 = lib.loadDocument(file1);  // ref count = 2
    doc1.close(); // ref count = 1
    Document doc2 = lib.loadDocument(file2);
    doc2.close(); // ref count = 1
} finally {
    lib.close();  // ref count = 0 -&gt; the library is released
}
 * </code></pre>
 * <p>
 * The {@link Document}s must be {@linkplain Document#close closed}
 * before closing the instance of this class(the holder of the document).
 * 
 * @see #init()
 * @see #close()
 */
public final class Foxit {

	private static boolean sLoadedLibrary = false;
	/**
	 * Weak so an unclosed instance can still be collected; its finalize then destroys the native
	 * library.
	 */
	private static WeakReference<Foxit> sInstance = null;

	/**
	 * Counts init and getInstance results not yet closed, including those held by NativeObjects;
	 * guarded by the Foxit.class lock.
	 */
	private int mShareCount;

	// //////////////////////////////////////////////////////////////////
	// Native methods
	// //////////////////////////////////////////////////////////////////
	// The caller of these methods MUST hold the object lock of Foxit.class.
	private static native void nativeInit() throws FoxitException;

	// The caller of these methods MUST hold the object lock of Foxit.class.
	private static native void nativeInitFixed(int bufferSize) throws FoxitException;
	// The caller of these methods MUST hold the object lock of Foxit.class.
	private static native void nativeDestroy();

	private static native Document nativeLoadDocumentFromFilePath(String path) throws FoxitException;

	private static native Document nativeLoadDocumentFromMemoryFile(MemoryFile file) throws FoxitException;

	private static native void nativeSetHalftoneLimit(int limit);

	private static native DIBitmap nativeCreateBitmap(int width, int height)
			throws FoxitException;

	// //////////////////////////////////////////////////////////////////
	// Methods for the users
	// //////////////////////////////////////////////////////////////////
	/**
	 * Loads the native library "libnffoxit.so" once.
	 * 
	 * @param directory
	 *            The absolute directory path which has "libnffoxit.so".
	 *            If {@code null} is passed, this method
	 *            will attempt to load "libnffoxit.so" as a standard shared
	 *            library of Java. If non-null String is passed and the file
	 *            "libnffoxit.so" isn't found in the directory, this method will
	 *            fall back to loading it as a standard shared library of Java.
	 */
	public static void loadLibrary(String directory) {
		synchronized (Foxit.class) {
			if (sLoadedLibrary) {
				return;
			}
			if (directory != null) {
				File lib = new File(directory, "/libnffoxit.so");
				if (lib.exists()) {
					System.load(lib.getAbsolutePath());
				} else {
					System.loadLibrary("nffoxit");
				}
			} else {
				System.loadLibrary("nffoxit");
			}
			// Set only after a load succeeds, so a failed load leaves it false and a later call
			// tries again.
			sLoadedLibrary = true;
		}
	}

	/**
	 * Initializes the library on first use, or shares the existing instance.
	 * Calls to this method must be paired with {@linkplain #close} calls.
	 */
	public static Foxit init() throws FoxitException {
		Foxit foxit;
		synchronized (Foxit.class) {
			// Native init runs only when no instance is recorded: on first use, or after the count
			// reached zero. A cleared weak reference instead gets a fresh instance without
			// re-initializing.
			if (sInstance == null) {
				nativeInitFixed(8389632);

			} else {
				foxit = sInstance.get();
				if (foxit != null) {
					// Each shared return must be matched by exactly one close.
					++foxit.mShareCount;
					return foxit;
				}
			}
			foxit = new Foxit();
			sInstance = new WeakReference<Foxit>(foxit);
		}
		return foxit;
	}

	/**
	 * Gets the singleton instance and increments its share count.
	 */
	public static Foxit getInstance() {
		synchronized (Foxit.class) {
			// Returns null when no live instance exists; a non-null result counts as a share and
			// needs its own close.
			Foxit foxit = sInstance != null ? sInstance.get() : null;
			if (foxit != null) {
				++foxit.mShareCount;
			}
			return foxit;
		}
	}

	/**
	 * This method must be called before the last reference to the object is
	 * lost.
	 * <p>
	 * NO method at this object SHOULD NOT be called after the call of this
	 * method.
	 */
	public void close() {
		synchronized (Foxit.class) {
			// A close beyond the number of shares throws rather than driving the count negative.
			if (mShareCount <= 0) {
				throw new IllegalStateException();
			}
			if (--mShareCount == 0) {
				// Cleared before destroy so the next init re-runs native init instead of reusing
				// this instance.
				sInstance = null;
				nativeDestroy();
			}
		}
	}

	public Document loadDocument(File file) throws FoxitException {
		// A null file throws NullPointerException here, before any native call.
		return nativeLoadDocumentFromFilePath(file.toString());
	}

	public Document loadDocument(MemoryFile file) throws FoxitException {
		if (file == null) {
			throw new NullPointerException();
		}
		return nativeLoadDocumentFromMemoryFile(file);
	}

	/**
	 * Sets the limit on the size of the internal buffer used in halftoning.
	 * 
	 * @param limit
	 *            the halftone limit passed to the library.
	 */
	public void setHalftoneLimit(int limit) {
		nativeSetHalftoneLimit(limit);
	}

	public DIBitmap createBitmap(int width, int height) throws FoxitException {
		return nativeCreateBitmap(width, height);
	}

	// //////////////////////////////////////////////////////////////////
	// Methods for the internals
	// //////////////////////////////////////////////////////////////////
	private Foxit() {
		// The creating init call holds the first share; for example, init followed by two
		// getInstance calls leaves the count at 3.
		mShareCount = 1;
	}

	/**
	 * Releases the library if this instance was not closed and the shared
	 * reference has already been cleared.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			if (mShareCount != 0) {
				Log.e("Foxit",
						"Unclosed Foxit library being garbage-collected! share count = "
								+ mShareCount);
				synchronized (Foxit.class) {
					// Destroys only when the recorded instance has been cleared, so a newer live
					// instance keeps its library.
					if (sInstance != null
							&& sInstance.get() == null) {
						sInstance = null;
						nativeDestroy();
					}
				}
			}
		} finally {
			super.finalize();
		}
	}

}
