/*
 * Reads a local file as an InputStream starting at a given byte offset, by seeking a read-only
 * RandomAccessFile once in the constructor and then passing each read straight to it. If opening
 * or seeking fails, the file field is left null, so every read reports end of stream, and
 * available and skip report 0. Array reads print I/O errors and return -1, while the single-byte
 * read rethrows them unchecked.
 */
package com.pelvorix.fs.impl.local;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileRangeInputStream extends InputStream {
	private RandomAccessFile file;
	/**
	 * Whole-file length taken at construction; available() subtracts the current file pointer from
	 * it, e.g. a 1000-byte file opened at offset 200 reports 800.
	 */
	long length = 0;

	public FileRangeInputStream(File file, long pos) {
		try {
			this.file = new RandomAccessFile(file, "r");
			this.file.seek(pos);
			length = file.length();
		} catch (Exception e) {
			e.printStackTrace();
			this.file = null;
		}
	}

	@Override
	public int read() {
		try {
			if (file == null)
				return -1;

			return file.read();
		} catch (Throwable e) {
			// Rethrows the original exception without wrapping, so read() can keep the no-throws
			// signature while still failing loudly.
			throw sneakyThrow(e);
		}
	}

	@Override
	public int available() {
		if (file == null)
			return 0;
		try {
			return (int) (length - file.getFilePointer());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void close(){
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int read(byte[] buffer) {
		if (file == null)
			return -1;
		try {
			return file.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) {
		if (file == null)
			return -1;
		try {
			return file.read(buffer, byteOffset, byteCount);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public synchronized void reset() {
		if (file != null) {
			try {
				file.seek(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public long skip(long byteCount) {
		if (file != null) {
			try {
				return file.skipBytes((int) byteCount);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public void mark(int readLimit){
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	// Rethrows the given exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
