package com.talbeza.android.foxit;

/** Thrown when the document needs a password. */
public class PasswordException extends FoxitException {

	/**
	 * Serialization version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public PasswordException() {
		super();
	}
}
