/*
 * Contract for analysis entries: a path, a file-system object form, and an existence check.
 */
package app.analysis;

import com.pelvorix.fs.FileObject;

public interface FileItem {
	public String getPath();

	public FileObject toFsObject();

	boolean exists();
}
