/*
 * Answers whether a path names a hidden file from java.io.File alone, with no help from the
 * socket; a null path counts as not hidden.
 */
package app.analysis;

import android.net.LocalSocket;

import java.io.File;

/**
 * Reads file attributes that java.io.File gives only partly.
 */
public class FileAttributeQuery {

    /**
     * Whether the file counts as hidden: its name starts with a dot. The helper socket is not
     * needed for this and may be null.
     */
    public static boolean isHidden(LocalSocket socket, String path) {
        return path != null && new File(path).isHidden();
    }
}
