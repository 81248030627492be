/*
 * A do-nothing FileSystem: lookups, listings and stream openers return null and isDirectory
 * returns false for any path, while fileExists answers true. Create, delete and rename are not
 * overridden, so they reach the interface defaults and throw FileSystemException.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.TypedMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class EmptyFileSystem implements FileSystem{

    @Override
    public FileSystemEntry getFile(final String path) {
        return null;
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        return null;
    }

    @Override
    public OutputStream openOutputStream(String filepath, boolean option) {
        return null;
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter simpleFileFilter, TypedMap options) {
        return null;
    }

    @Override
    public boolean isDirectory(String path) {
        return false;
    }

    /**
     * 默认返回 true
     */
    @Override
    public boolean fileExists(String path) {
        return true;
    }

    @Override
    public InputStream openInputStream(String filePath) {
        return null;
    }
}
