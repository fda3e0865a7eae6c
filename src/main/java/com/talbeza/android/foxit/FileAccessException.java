package com.talbeza.android.foxit;

/** Thrown when the file cannot be read. */
public class FileAccessException extends FoxitException {

	/**
	 * Serialization version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public FileAccessException() {
		super();
	}
}
