/*
 * Helpers for reading a whole stream as text, copying one stream into another, and closing without
 * a checked exception. None of them closes a stream unless closing is its only job.
 */
package com.pelvorix.fs.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small stream helpers: read a whole stream as text, copy one stream into another, close without
 * a checked exception.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Reads the stream into memory until read reports no more bytes and then decodes it once, so a
     * multi-byte character split across reads is still decoded correctly; the stream is not
     * closed.
     */
    public static String readText(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toString(charset);
    }

    /** Writes what is left of in to out; neither is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        // Stops only at -1, the end of the stream.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Null is ignored and close errors are swallowed, so this can sit in finally blocks without
     * masking an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is done with
        }
    }
}
