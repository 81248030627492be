/*
 * Turns an already positioned SMB1 random access file into an InputStream that stops at an
 * absolute end position. length is compared with the file pointer, not with a count of bytes read.
 */
package app.analysis;

import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbRandomAccessFile;

/**
 * Reads an SMB1 file from where its random access file was moved to, up to the given length.
 */
class SmbRandomInputStream extends InputStream {
    private final SmbRandomAccessFile file;
    private final long length;

    SmbRandomInputStream(SmbRandomAccessFile file, long length) {
        this.file = file;
        this.length = length;
    }

    @Override
    public int read() throws IOException {
        return file.getFilePointer() >= length ? -1 : file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        long left = length - file.getFilePointer();
        if (left <= 0) {
            return -1;
        }
        // The request is cut to what remains, e.g. with the pointer at 100, length 150 and len
        // 4096, it reads at most 50 bytes. The value fits an int because it is at most len.
        return file.read(b, off, (int) Math.min(len, left));
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
