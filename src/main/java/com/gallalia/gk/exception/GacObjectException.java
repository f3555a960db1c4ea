/*
 * Unchecked subtype of GacException, so any catch of GacException also catches it; its four
 * constructors pass the message and cause straight through.
 */
package com.gallalia.gk.exception;

public class GacObjectException extends GacException {

    static final long serialVersionUID = 1L;

    public GacObjectException() {
        super();
    }

    public GacObjectException(String detailMessage) {
        super(detailMessage);
    }

    public GacObjectException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public GacObjectException(Throwable throwable) {
        super(throwable);
    }

}
