package com.pelvorix.fs.impl.media;

/**
 * The media store refused a row change.
 */
public class MediaStoreInsertException extends Exception {

    private static final long serialVersionUID = 1L;

    public MediaStoreInsertException(String message) {
        super(message);
    }

    public MediaStoreInsertException(String message, Throwable cause) {
        super(message, cause);
    }
}
