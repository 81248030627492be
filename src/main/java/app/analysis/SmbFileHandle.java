/*
 * Wraps an open SMB2 file so that callers pass an absolute file offset on every read and write;
 * the handle keeps no position of its own.
 */
package app.analysis;

import com.hierynomus.smbj.share.File;

/**
 * An open file on an SMB2 share, read and written at explicit file offsets.
 */
public class SmbFileHandle {
    private final File file;

    SmbFileHandle(File file) {
        this.file = file;
    }

    /** Reads up to length bytes at fileOffset into buffer; -1 at the end of the file. */
    public int read(long fileOffset, byte[] buffer, int offset, int length) throws java.io.IOException {
        // The library takes the buffer first and the file offset second, so the arguments are
        // reordered here.
        return file.read(buffer, fileOffset, offset, length);
    }

    /** Writes length bytes of buffer at fileOffset; the count the server took. */
    public int write(byte[] buffer, int offset, int length, long fileOffset) throws java.io.IOException {
        // The argument order differs from this method's, so swapping offset and fileOffset here
        // would write at the wrong place.
        return file.write(buffer, fileOffset, offset, length);
    }

    public void close() throws java.io.IOException {
        file.close();
    }
}
