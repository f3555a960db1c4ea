/*
 * Unchecked base exception; each of its four constructors forwards the message and cause to
 * RuntimeException unchanged.
 */
package com.gallalia.gk.exception;

public class GacException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GacException() {
		super();
	}

	public GacException(String detailMessage) {
		super(detailMessage);
	}

	public GacException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public GacException(Throwable throwable) {
		super(throwable);
	}

}
