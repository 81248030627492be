/*
 * File entry that reports itself as a directory whatever its kind, name or URI.
 */
package com.pelvorix.android.widget;

import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.NamedFileEntry;

class VirtualFolder extends NamedFileEntry {

	public VirtualFolder(FileKind kind, String uri, String name) {
		super(name, kind, uri);
	}

	@Override
	public boolean isDirectory() {
		return true;
	}
}
