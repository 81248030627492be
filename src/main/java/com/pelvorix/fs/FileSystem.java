package com.pelvorix.fs;

import com.pelvorix.android.util.TypedMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Abstraction over one storage backend. Callers address every entry by a string path in that
 * backend's own path form.
 */
public interface FileSystem {
	
	FileSystemEntry getFile(String path);

    OutputStream openOutputStream(String path, TypedMap options);

    OutputStream openOutputStream(String path, boolean append);
    
    List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter simpleFileFilter, TypedMap options);
	
	boolean isDirectory(String path);
	
	boolean fileExists(String path);

	InputStream openInputStream(String filePath);

    /**
     * Creates the folder; true when it is there afterwards. Backends that can't write refuse.
     */
    default boolean createDirectory(String path) {
        throw new FileSystemException("Operation not supported for " + path);
    }

    /**
     * Creates an empty file; false when something is already there.
     */
    default boolean createFile(String path) {
        throw new FileSystemException("Operation not supported for " + path);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    default boolean delete(String path) {
        throw new FileSystemException("Operation not supported for " + path);
    }

    default boolean rename(String fromPath, String toPath) {
        throw new FileSystemException("Operation not supported for " + fromPath);
    }
}
