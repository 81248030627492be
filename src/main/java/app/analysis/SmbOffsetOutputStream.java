/*
 * Adapts a random access SMB1 file to an OutputStream. The file is opened read-write and moved to
 * the offset once, after which every write lands at the next position, overwriting from there on.
 */
package app.analysis;

import java.io.IOException;
import java.io.OutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * Writes an SMB1 file from an offset on (to resume a transfer), keeping what lies before it.
 */
class SmbOffsetOutputStream extends OutputStream {
    private final SmbRandomAccessFile file;

    SmbOffsetOutputStream(SmbFile smbFile, long offset) throws IOException {
        file = new SmbRandomAccessFile(smbFile, "rw");
        // Seeking once is enough, because each write moves the file pointer on.
        file.seek(offset);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
