/*
 * Implements FileSource through LocalFileHelper, using a handle opened by path on the first read,
 * seek or position call and released by close. The length and exists methods stat the path on each
 * call, and the stream methods open streams by path without using the handle. Failures are
 * rethrown unchecked through rethrowUnchecked.
 */
package com.pelvorix.android.pop.app.editor;

import com.pelvorix.fs.FileStat;
import com.pelvorix.fs.impl.local.LocalFileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFileSource extends FileSource {
	private File file = null;
	private String path = null;
	/**
	 * Stays null until the first positional call and is reset to null by close, so a later call
	 * opens the file again.
	 */
	private Object handle = null;
	
	public LocalFileSource(File file) {
		this.file = file;
		this.path = this.file.getAbsolutePath();
	}

	@Override
	public int read(byte[] b, int offset, int maxlen) {
		try {
			if (handle == null) {
				handle = LocalFileHelper.openFile(path);
				if (handle == null) {
					throw new IOException("fail to open file.");
				}
			}
			int result = LocalFileHelper.read(
					handle, b, offset, maxlen);
			// Any result of zero or below is reported as -1, so a call with maxlen 0 also returns
			// -1.
			return result > 0 ? result : -1;
		} catch (Throwable e) {
			// rethrowUnchecked throws e itself; the throw keyword here only lets the method end
			// without a return.
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public void seek(long pos) {
		try {
			if (handle == null) {
				handle = LocalFileHelper.openFile(path);
				if (handle == null) {
					throw new IOException("fail to open file.");
				}
			}
			// whence 0: relative to the start of the file
			LocalFileHelper.seek(handle, pos, 0);
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public long position() {
		try {
			if (handle == null) {
				handle = LocalFileHelper.openFile(path);
				if (handle == null) {
					throw new IOException("fail to open file.");
				}
			}
			// whence 1: relative to the current position
			return LocalFileHelper.seek(handle, 0, 1);
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public long length() {
		FileStat fs = LocalFileHelper.getFileStat(path);
		if (fs != null) {
			return fs.size;
		}
		// -1 signals that no stat was available for the path.
		return -1;
	}

	@Override
	public void close() {
		if (handle != null) {
			LocalFileHelper.close(handle);
			handle = null;
		}
	}

	@Override
	public InputStream openInputStream() {
		return LocalFileHelper.getInputStream(path);
	}

	@Override
	public OutputStream openOutputStream() {
		return LocalFileHelper.getOutputStream(path);
	}

	@Override
	public boolean exists() {
		FileStat fs = LocalFileHelper.getFileStat(path);
		// A stat with lastModified of zero or less counts as not existing.
		return fs != null && fs.lastModified > 0;
	}

	@Override
	public String getAbsolutePath() {
		return path;
	}
	
	/**
	 * The type T is inferred as an unchecked type at each call site, so checked exceptions pass
	 * out without being declared. The cast is erased at runtime.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
		throw (T)e;
	}
}
