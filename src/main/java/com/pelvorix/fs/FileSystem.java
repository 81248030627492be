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
	
	FileEntry3 getFile(String path);

    OutputStream openOutputStream(String path, TypedMap options);

    OutputStream openOutputStream(String path, boolean append);
    
    List<FileEntry3> listFiles(FileEntry3 parentFile, FileFilter2 simpleFileFilter, TypedMap options);
	
	boolean isDirectory(String path);
	
	boolean exists2(String path);

	InputStream openInputStream(String filePath);
}
