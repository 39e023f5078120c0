package com.briremex.ge;

/** A simple exception class that allows a Thread to pass its own OutOfMemoryError to a
	central exception handler
*/

public class OutOfMemoryException extends Exception {
	protected OutOfMemoryError outOfMemoryError = null;
	/**
	 * The error is kept in a field so the handler can reach its details through the exception.
	 */
	public OutOfMemoryException(String title, OutOfMemoryError outOfMemoryError) {
		super(title);
		this.outOfMemoryError = outOfMemoryError;
	}
}
