/*
 * Checked exception with the four usual Exception constructors (none, a message, a cause, or
 * both), each passing its arguments unchanged to the superclass.
 */
package com.elvetix.npay.exception;

public class NullParamsLibraryException extends Exception {
	private static final long serialVersionUID = 1997753363232807009L;

	public NullParamsLibraryException() {
		super();
	}

	public NullParamsLibraryException(String message) {
		super(message);
	}

	public NullParamsLibraryException(Throwable cause) {
		super(cause);
	}

	public NullParamsLibraryException(String message, Throwable cause) {
		super(message, cause);
	}
}
