package com.pelvorix.fs.impl.local;

/**
 * A file operation of the local helpers that failed.
 */
public class NativeException extends Exception {
}
