/*
 * A local file entry that also carries a timestamp, width and height, all zero until their setters
 * run, and converts to a SpecialFile wrapping the same File.
 */
package app.analysis;

import com.pelvorix.fs.FileObject;

import java.io.File;

public class MetaFileEntry extends LocalFileEntry {
	private long timestamp;
	private int width;
	private int height;

	public MetaFileEntry(String dir, String name, long size, long createDate) {
		super(dir, name, size, createDate);
	}

	public MetaFileEntry(String path, long size, long createDate) {
		super(path, size, createDate);
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public FileObject toFsObject() {
		File file = getFile();
		return new SpecialFile(file);
	}
}
