/*
 * Writes to a local file starting at a given byte offset through a read-write RandomAccessFile,
 * which creates the file if it is absent. Bytes before the offset are kept and bytes at and after
 * it are overwritten in place. Any failure, including in the constructor, is rethrown unchecked
 * rather than declared.
 */
package com.pelvorix.fs.impl.local;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileOutputStream extends OutputStream {
    private RandomAccessFile file;
    
    public RandomAccessFileOutputStream(File f, long pos)
    {
        try {
			file = new RandomAccessFile(f, "rw");
			// Seeking past the end is allowed; the file only grows once bytes are written there.
			file.seek(pos);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }
    
    @Override
    public void close()
    {
		try {
			file.close();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }

    @Override
    public void flush() {
        // writes go straight to the file, nothing is buffered here
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
		try {
			file.write(buffer, offset, length);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }

    @Override
    public void write(byte[] buffer) {
		try {
			file.write(buffer);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }

    @Override
    public void write(int oneByte) {
		try {
			file.write(oneByte);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }

    // Rethrows the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
