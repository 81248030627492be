/*
 * Sets a 256 KiB pipe buffer in place of PipedInputStream's default of 1024 bytes; everything else
 * is PipedInputStream's own.
 */
package com.pelvorix.android.pop.netfs.utils;

import java.io.PipedInputStream;

/**
 * The reading end of an upload pipe, with a buffer large enough that the writer seldom waits
 * for the uploading thread.
 */
public class FastPipedInputStream extends PipedInputStream {

    public FastPipedInputStream() {
        super(256 * 1024);
    }
}
