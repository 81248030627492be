/*
 * Extends NamedFileEntry with a flagged mark that starts false and changes only through
 * setFlagged.
 */
package com.pelvorix.android.pop.app.finder.data;

import com.pelvorix.fs.NamedFileEntry;

public class SelectableFile extends NamedFileEntry {
	private boolean flagged = false;

	public SelectableFile(String file) {
		super(file);
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
}
