/*
 * Collects an upload in a temporary file in the app's cache directory, then sends it in one piece
 * when the stream is closed. Subclasses supply upload, which reads the finished spool file. The
 * file is deleted after upload whether or not it succeeds.
 */
package com.pelvorix.fs;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * For a server that takes an upload of a known size: the bytes written are kept in a file of the
 * app's cache until the stream is closed, and then uploaded; close fails when the upload does.
 */
public abstract class SpoolOutputStream extends FilterOutputStream {
    private final File spool;

    public SpoolOutputStream() throws IOException {
        // File.createTempFile with a null suffix names the file "upload…tmp". The file must exist
        // before the superclass is built, so it is made here as an argument to the private
        // constructor.
        this(File.createTempFile("upload", null, FexApplication.getInstance().getCacheDir()));
    }

    private SpoolOutputStream(File spool) throws IOException {
        super(new FileOutputStream(spool));
        this.spool = spool;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // FilterOutputStream's own version writes one byte at a time; passing the whole array
        // straight to the file stream avoids that.
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        // The file stream is flushed and closed first, so upload sees every byte written.
        super.close();
        try {
            upload(spool);
        } finally {
            // The spool is removed even when upload throws, and that exception still leaves close.
            spool.delete();
        }
    }

    /** Sends the bytes kept in spool. */
    protected abstract void upload(File spool) throws IOException;
}
