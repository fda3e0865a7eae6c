/*
 * Integer result codes plus throwIfFailed, which maps each code to a Java exception and returns
 * normally only for SUCCESS.
 */
package com.talbeza.android.foxit;

/** Utility class of types of operation-results. */
public final class Result {
	public static final int SUCCESS = 0;
	public static final int MEMORY = 1;
	public static final int ERROR = 2;
	public static final int PASSWORD = 3;
	public static final int FORMAT = 4;
	public static final int FILE = 5;
	public static final int PARAM = 6;
	public static final int STATUS = 7;
	public static final int TO_BE_CONTINUED = 8;
	public static final int NOT_FOUND = 9;
	public static final int UNPARSED_PAGE = 10;
	public static final int NO_TEXT_ON_PAGE = 11;
	public static final int INVALID_TYPE = 12;
	public static final int UNSUPPORTED = 13;
	public static final int UNRECOVERABLE = 14;
	public static final int SECURITY_HANDLER = 15;

	public static final int INVALID_LICENSE = 128;

	// =========================================================================
	// Methods for the internals
	// =========================================================================
	@SuppressWarnings("incomplete-switch")
	public static void throwIfFailed(int result) throws FoxitException {
		switch (result) {
		case SUCCESS:
			break;
		case MEMORY:
			// MEMORY raises an Error rather than a FoxitException, so catch blocks written for
			// FoxitException will not see it.
			throw new OutOfMemoryError("Foxit needs more memory");
		case PASSWORD:
			throw new PasswordException();
		case FORMAT:
			throw new FileFormatException();
		case FILE:
			throw new FileAccessException();
		case PARAM:
			throw new IllegalArgumentException();
		case STATUS:
		// STATUS and UNPARSED_PAGE share one IllegalStateException whose message carries the code,
		// for example "Error code = 10".
		case UNPARSED_PAGE:
			throw new IllegalStateException("Error code = " + result);
		case UNSUPPORTED:
			throw new UnsupportedOperationException();
		case SECURITY_HANDLER:
			throw new SecurityException();
		// Every code without its own case, including ERROR, TO_BE_CONTINUED, NO_TEXT_ON_PAGE,
		// INVALID_LICENSE and unknown values, becomes a FoxitRuntimeException carrying the code.
		default:
			throw new FoxitRuntimeException(result);
		}
	}

	private Result() {
	}
}
