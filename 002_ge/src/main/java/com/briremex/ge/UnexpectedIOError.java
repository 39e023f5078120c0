package com.briremex.ge;

/** Error wrapping an unexpected I/O exception. */
public class UnexpectedIOError extends Error {

public Exception exception;

public UnexpectedIOError(Exception exception) {
	// The message embeds the wrapped exception's toString(); exception must not be null.
	super("From " + exception.toString());
	this.exception = exception;
}

}
