/*
 * Signals that no file system provider handles a path; a null path is shown as the word null.
 */
package com.pelvorix.fs;

public class FsProviderNotFoundException extends FileSystemException {

    public FsProviderNotFoundException(String path) {
        super("File system provider not found for " + (path == null ? "null" : path));
    }


    private static final long serialVersionUID = 1L;
}
