/*
 * Checked exception, so callers must declare or catch it; the no-argument constructor supplies a
 * fixed default message, and the others forward the message and cause to Exception.
 */
package com.gallalia.gk.exception;

public class NoHttpParamsException extends Exception {

	private static final long serialVersionUID = -453584904196247725L;

	public NoHttpParamsException() {
		super("no http request params exception");
	}

	public NoHttpParamsException(final String detailMessage,
			final Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NoHttpParamsException(final String detailMessage) {
		super(detailMessage);
	}

	public NoHttpParamsException(final Throwable throwable) {
		super(throwable);
	}

}
