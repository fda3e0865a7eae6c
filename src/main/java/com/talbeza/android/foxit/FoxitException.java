/*
 * Abstract checked base for the library's failures, so only its subclasses are ever thrown; the
 * four constructors just forward the message and cause to Exception.
 */
package com.talbeza.android.foxit;

/**
 * Represents system-level exceptions.
 * 
 * @see FileAccessException
 * @see FileFormatException
 * @see PasswordException
 */
public abstract class FoxitException extends Exception {

	private static final long serialVersionUID = 6610592273702041554L;

	public FoxitException() {
		super();
	}

	public FoxitException(String detailMessage) {
		super(detailMessage);
	}

	public FoxitException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public FoxitException(Throwable throwable) {
		super(throwable);
	}

}
