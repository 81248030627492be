/*
 * Implements FileSource over a java.io.RandomAccessFile opened in the constructor. Read, seek,
 * position and close go to that file. If opening failed, raf stays null, and those calls throw an
 * IOException rethrown unchecked, while close just returns. The stream methods open separate
 * FileInputStream or FileOutputStream objects on the same File.
 */
package com.pelvorix.android.pop.app.editor;

import com.pelvorix.android.pop.SystemInfo;
import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileSource extends FileSource {
	private File file = null;
	private RandomAccessFile raf = null;
	
	public RandomAccessFileSource(File file, String mode) {
		this.file = file;
		
		// A null mode is chosen here. It is "r" when the file exists but can't be written, or on
		// SDK 21 or later when PathUtils reports the path as write-restricted. Otherwise it is
		// "rw", which creates the file if it is absent.
		if (mode == null) {
			if ((file.exists() && !file.canWrite())
				|| (SystemInfo.getSdkVersion() >= 21
					&& PathUtils.isWriteRestricted(file.getAbsolutePath()))) {
				mode = "r";
			} else {
				mode = "rw";
			}
		}
		
		try {
			raf = new RandomAccessFile(file, mode);
		} catch (FileNotFoundException e) {
			// An open failure is only logged, so construction still succeeds with raf null.
			e.printStackTrace();
		}
	}
	
	@Override
	public int read(byte[] b, int offset, int maxlen) {
		try {
			if (raf == null) {
				throw new IOException("fail to open file.");
			}
			// RandomAccessFile returns -1 at end of file.
			return raf.read(b, offset, maxlen);
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	@Override
	public void seek(long pos) {
		try {
			if (raf == null) {
				throw new IOException("fail to open file.");
			}
			raf.seek(pos);
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	@Override
	public long position() {
		try {
			if (raf == null) {
				throw new IOException("fail to open file.");
			}
			return raf.getFilePointer();
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	@Override
	public long length() {
		try {
			// The length comes from the File, not raf. A zero length with no raf is treated as an
			// open failure, while a non-zero length is returned even when raf is null.
			long len = (long) file.length();
			if (len == 0 && raf == null) {
				throw new IOException("fail to open file.");
			}
			return len;
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	@Override
	public void close() {
		try {
			if (raf == null) {
				return;
			}
			raf.close();
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	@Override
	public InputStream openInputStream() {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Callers get null when the file can't be opened.
		return null;
	}
	
	@Override
	public OutputStream openOutputStream() {
		try {
			// FileOutputStream truncates an existing file.
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}
	
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
		throw (T)e;
	}
}
