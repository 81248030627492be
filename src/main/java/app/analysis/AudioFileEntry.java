/*
 * A local file entry whose file-system form is an AudioFileObject built from the same File; both
 * constructors pass straight to LocalFileEntry.
 */
package app.analysis;

import com.pelvorix.fs.FileObject;

import java.io.File;

public class AudioFileEntry extends LocalFileEntry {
	public AudioFileEntry(String dir, String name, long size, long createDate) {
		super(dir, name, size, createDate);
	}

	public AudioFileEntry(String path, long size, long createDate) {
		super(path, size, createDate);

	}

	@Override
	public FileObject toFsObject() {
		File file = getFile();
		return new AudioFileObject(file);
	}
}
