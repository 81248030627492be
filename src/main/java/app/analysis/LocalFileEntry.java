/*
 * Describes one local file either by a full path or by a directory and a name, plus size and
 * modification time. getPath joins dir and name with the platform separator when no path was
 * given, getName falls back to PathUtils.getNameFromPath on the path, and getFile builds its File
 * once and reuses it.
 */
package app.analysis;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileObject;

import java.io.File;

public class LocalFileEntry extends BaseEntry {
	private final String path;
	private final String dir;
	private final String name;
	private final long modified;
	private File file;

	public LocalFileEntry(String dir, String name, long fsize,
			long lastModifiedDate) {
		super(fsize);
		this.path = null;
		this.dir = dir;
		this.name = name;
		this.modified = lastModifiedDate;
	}

	public LocalFileEntry(String path, long fsize, long lastModifiedDate) {
		super(fsize);
		this.path = path;
		this.dir = null;
		this.name = null;
		this.modified = lastModifiedDate;
	}

	/**
	 * Created on first call and reused afterwards, including by exists().
	 */
	public final File getFile() {
		if (file == null) {
			file = new File(getPath());
		}

		return file;
	}

	@Override
	public final String getPath() {
		if (path != null)
			return path;
        // For example dir /sdcard and name a.mp3 give /sdcard/a.mp3 on a '/' platform.
        return dir + File.separatorChar + name;
    }

	public final String getName() {
		if (name != null)
			return name;
		return PathUtils.getNameFromPath(path);
	}

	public final long getModified() {
		return modified;
	}

	/**
	 * Converts to the library's local file entry for the same File.
	 */
	@Override
	public FileObject toFsObject() {
		File file = getFile();
		return new com.pelvorix.fs.impl.local.LocalFileEntry(file);
	}

	@Override
	public boolean exists() {
		return getFile().exists();
	}
}
