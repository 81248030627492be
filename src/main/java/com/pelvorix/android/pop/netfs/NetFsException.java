/*
 * Checked exception that keeps both the message and the lower-level cause, so the first failure
 * stays reachable through getCause.
 */
package com.pelvorix.android.pop.netfs;

/**
 * A network or cloud file system could not answer: the place is unreachable or the request
 * failed.
 */
public class NetFsException extends Exception {

    public NetFsException(String message, Throwable cause) {
        super(message, cause);
    }
}
