/*
 * Gives the byte size of a local file, with no special case for folders.
 */
package com.pelvorix.fs.impl.local;

import java.io.File;

/**
 * Plain facts about local files.
 */
public class LocalFileUtils {

    /** The size in bytes of the file at path, 0 when there is none. */
    public static long getFileSize(String path) {
        // File.length is 0 for a missing file, and for a folder it depends on the platform.
        return new File(path).length();
    }
}
