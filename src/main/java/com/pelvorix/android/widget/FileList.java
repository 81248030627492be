/*
 * Keeps an array of files with a current position; removeFile rebuilds the array without the first
 * matching path, and resolveCurrent clamps the position and passes that file to resolve, which
 * returns null unless a subclass overrides it.
 */
package com.pelvorix.android.widget;

import java.io.File;

public class FileList {

	private File[] files;

	int currentIndex = 0;

	public FileList() {

	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public Object resolveCurrent(String extra) {
		// Clamps an out-of-range index to the last file; this needs at least one file.
		if (currentIndex >= this.getCount())
			currentIndex = this.getCount() - 1;
		return this.resolve(files[currentIndex], extra);
	}

	public Object getFile(int index) {
		return files[index];
	}

	public int getCount() {
		if (files == null)
			return 0;
		return files.length;
	}

	public File[] getFiles() {
		return files;
	}

	public boolean setFiles(File[] theFiles) {
		this.files = theFiles;
		return true;
	}

	public void removeFile(String path) {
		if (this.files == null)
			return;
		int i = 0;
		for (; i < this.files.length; i++) {
			if (path.equals(files[i].getAbsolutePath()))
				break;
		}

		if (i == this.files.length)
			// not found.
			return;

		// With [a, b, c] and b removed, i is 1 and the result is [a, c].
		File[] newFiles = new File[this.files.length - 1];
		int j = 0;
		for (; j < i; j++)
			newFiles[j] = this.files[j];

		for (j = i + 1; j < this.files.length; j++) {
			newFiles[j - 1] = this.files[j];
		}
		this.files = newFiles;
		return;
	}

	protected Object resolve(File fileToResolve, String extra) {
		return null;
	}
}
