/*
 * Unchecked exception that keeps the numeric result code it was raised for; Result.throwIfFailed
 * throws it for any code without a dedicated exception, such as ERROR or NOT_FOUND.
 */
package com.talbeza.android.foxit;

/**
 * Represents language-level exceptions carrying a Foxit error code.
 */
public class FoxitRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 8773488624534192016L;

	private final int mErrorCode;

	// //////////////////////////////////////////////////////////////////
	// Methods for the users
	// //////////////////////////////////////////////////////////////////
	public int getErrorCode() {
		return mErrorCode;
	}

	// //////////////////////////////////////////////////////////////////
	// Methods for the internals
	// //////////////////////////////////////////////////////////////////
	public FoxitRuntimeException(int errorCode) {
		// The message embeds the code, for example code 9 gives "Error code = 9", while
		// getErrorCode returns the same value as an int.
		super("Error code = " + errorCode);
		mErrorCode = errorCode;
	}

	public FoxitRuntimeException(int errorCode, Throwable throwable) {
		super("Error code = " + errorCode, throwable);
		mErrorCode = errorCode;
	}
}
