/*
 * Wraps a USB file handle as a FileBase and copies the handle's size, modified time and
 * folder-or-file kind when constructed. The read and write checks report two flags that default to
 * true, and the delete check follows the write check.
 */
package com.pelvorix.fs.impl.usb;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;

import app.analysis.UsbFileHandle;

public class UsbFile extends FileBase {
	private UsbFileHandle file = null;
	
	protected boolean writable = true;
	protected boolean readable = true;

	public UsbFile(UsbFileHandle fHandle, String s) {
		super(s);
		file = fHandle;
		String pathName = fHandle.getName();
		// Directory names from the handle may end in "/", so "docs/" becomes "docs" before it
		// reaches setName.
		if (fHandle.isDirectory()) {
			if (pathName.endsWith("/"))
				pathName = pathName.substring(0, pathName.length() - 1);
		}
		size = fHandle.getSize();
		// The kind must be set before the final setName call, because setName checks getFileType()
		// to decide whether to add the trailing slash.
		if(fHandle.isDirectory())
			fileType = FileKind.FOLDER;
		else
			fileType = FileKind.FILE;
		lastModified = fHandle.getModifiedTime();
		setName(pathName);
	}
	
	@Override
	public void setName(String s) {
		// once a name was set before, directory paths keep a trailing slash
		boolean reset = name != null;
		super.setName(s);
		if (reset && getFileType().isDirectory()) {
			if (!path.endsWith("/"))
				path += "/";
			if (!fullPath.endsWith("/"))
				fullPath += "/";
		}
	}

	@Override
	protected boolean canRead() {
		return readable;
	}

	@Override
	protected boolean canWrite() {
		return writable;
	}

	@Override
	protected boolean canDelete() {
		return canWrite();
	}

	@Override
	public boolean isDirectory() {
		return getFileType().isDirectory();
	}
}
