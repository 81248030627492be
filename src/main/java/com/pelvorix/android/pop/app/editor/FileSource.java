/*
 * An abstract contract for the editor's backing file. It combines a cursor for random access
 * (seek, position, read from that position) with whole-file streams for loading and saving.
 */
package com.pelvorix.android.pop.app.editor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file the editor reads in parts and writes back: random access reads plus whole-file streams.
 * Read errors come out as the IOException the implementation met.
 */
public abstract class FileSource {

    /** Reads up to maxlen bytes at the position; -1 at the end. */
    public abstract int read(byte[] b, int offset, int maxlen);

    /**
     * Sets the position that the next read starts from.
     */
    public abstract void seek(long pos);

    /**
     * The position the next read will start from.
     */
    public abstract long position();

    public abstract long length();

    public abstract void close();

    public abstract InputStream openInputStream();

    /** A stream that replaces the file's content. */
    public abstract OutputStream openOutputStream();

    public abstract boolean exists();

    public abstract String getAbsolutePath();
}
