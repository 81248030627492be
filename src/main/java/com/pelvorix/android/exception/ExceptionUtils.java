/*
 * Follows getException through nested AbstractExceptions until it reaches another type or one with
 * no wrapped cause, and returns that; a null argument returns null.
 */
package com.pelvorix.android.exception;

public class ExceptionUtils {
	public static Throwable getRootCause (Throwable t) {
        Throwable cause = t;
        while (cause instanceof AbstractException) {
            AbstractException ex = (AbstractException) cause;
            if (ex.getException() != null) {
                cause = ex.getException();
            } else {
                break;
            }
        }
        return cause;
    }
}
