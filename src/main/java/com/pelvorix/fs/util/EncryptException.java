/*
 * Checked exception for an encrypted file that cannot be opened; the message tells a wrong
 * password from an unrecognised file.
 */
package com.pelvorix.fs.util;

/**
 * An encrypted file could not be opened: a wrong password ("Password is incorrect") or a file
 * that is not in the app's encrypted form.
 */
public class EncryptException extends Exception {

    public EncryptException(String message) {
        super(message);
    }

    public EncryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
