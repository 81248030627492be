/*
 * As a RuntimeException it passes through methods without throws clauses. The four constructors
 * mirror RuntimeException's, so a message, a cause or both can be kept.
 */
package com.pelvorix.fs;

/**
 * Unchecked failure of a file system operation; backends wrap their own errors in it.
 */
public class FileSystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FileSystemException() {
        super();
    }

    public FileSystemException(String message) {
        super(message);
    }

    public FileSystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileSystemException(Throwable cause) {
        super(cause);
    }
}
