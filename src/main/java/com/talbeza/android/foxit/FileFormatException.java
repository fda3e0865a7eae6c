package com.talbeza.android.foxit;

/** Thrown when the file is not a valid PDF. */
public class FileFormatException extends FoxitException {

	/**
	 * Serialization version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public FileFormatException() {
		super();
	}
}
