/*
 * Wraps a local java.io.File as a file system entry for gallery pictures, adding nothing of its
 * own.
 */
package app.analysis;

import java.io.File;

/**
 * A picture or video found by the gallery scan, as a local file of the file system.
 */
public class ThumbFileObject extends com.pelvorix.fs.impl.local.LocalFileEntry {

	public ThumbFileObject(File file) {
		super(file);
	}
}
