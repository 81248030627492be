/*
 * Unchecked like its FileSystemException parent, so callers need not declare it; the path becomes
 * the message.
 */
package com.pelvorix.fs;

/**
 * The target of a rename or move already exists; the message names the path.
 */
public class FileExistException extends FileSystemException {

    private static final long serialVersionUID = 1L;

    public FileExistException(String path) {
        super(path);
    }
}
