/*
 * A LocalFileEntry built from a full path, with no behavior of its own.
 */
package app.analysis;

public class PlainFileEntry extends LocalFileEntry {
	public PlainFileEntry(String path, long fsize, long lastModifiedDate) {
		super(path, fsize, lastModifiedDate);
	}
}
