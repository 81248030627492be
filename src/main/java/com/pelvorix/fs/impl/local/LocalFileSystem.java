package com.pelvorix.fs.impl.local;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.util.FormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's own storage, addressed by plain absolute paths ("/sdcard/a.txt") or "file://"
 * URIs. Failures are thrown as FileSystemException.
 */
public class LocalFileSystem implements FileSystem {

    public static final String SCHEME = "file://";

    /**
     * Strips a "file://" prefix, so both forms reach the same java.io.File.
     */
    public static String toLocalPath(String path) {
        if (path != null && path.startsWith(SCHEME)) {
            path = path.substring(SCHEME.length());
        }
        return path;
    }

    public static File toFile(String path) {
        if (path == null) throw new FileSystemException("Null path");
        return new File(toLocalPath(path));
    }

    /**
     * Entry for an existing path, or null when nothing is there.
     */
    public static FileSystemEntry getFileEntry(String path) {
        File file = toFile(path);
        return file.exists() ? new LocalFileEntry(file) : null;
    }

    @Override
    public FileSystemEntry getFile(String path) {
        return getFileEntry(path);
    }

    /**
     * Lists the children of a folder that pass the filter (a null filter passes all). Dot-names
     * are left out unless includeHidden is set. Returns null when the folder cannot be read.
     */
    public List<FileSystemEntry> listFiles(String dirPath, FileSystemEntryFilter filter, boolean includeHidden) {
        File dir = toFile(dirPath);
        if (!dir.isDirectory()) {
            // A missing path also fails isDirectory, so it throws here rather than returning null.
            throw new FileSystemException("Not a folder: " + dirPath);
        }
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable folder even after the isDirectory check.
        if (children == null) return null;
        List<FileSystemEntry> result = new ArrayList<FileSystemEntry>(children.length);
        for (File child : children) {
            // Dot-names are dropped before the filter runs, so the filter never sees them unless
            // includeHidden is set.
            if (!includeHidden && child.getName().startsWith(".")) continue;
            FileSystemEntry entry = new LocalFileEntry(child);
            if (filter == null || filter.accept(entry)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Options may carry the boolean "show_hidden"; hidden names are left out otherwise.
     */
    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        // Only a Boolean TRUE counts; the string "true" or a missing option leaves hidden names
        // out.
        boolean includeHidden = options != null && Boolean.TRUE.equals(options.get("show_hidden"));
        return listFiles(parentFile.getFullPath(), filter, includeHidden);
    }

    @Override
    public boolean isDirectory(String path) {
        return toFile(path).isDirectory();
    }

    @Override
    public boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean exists(String path) {
        return toFile(path).exists();
    }

    @Override
    public InputStream openInputStream(String filePath) {
        try {
            return new FileInputStream(toFile(filePath));
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Options may carry the boolean "append".
     */
    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        // As with "show_hidden", only a Boolean TRUE appends; any other value truncates the file.
        return openOutputStream(path, options != null && Boolean.TRUE.equals(options.get("append")));
    }

    /**
     * Missing parent folders are created first.
     */
    @Override
    public OutputStream openOutputStream(String path, boolean append) {
        File file = toFile(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is ignored; if the parent still cannot be made, FileOutputStream
            // throws and that becomes a FileSystemException.
            parent.mkdirs();
        }
        try {
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Creates the folder and any missing parents; true when it exists afterwards.
     */
    public boolean createDirectory(String path) {
        File dir = toFile(path);
        // isDirectory is tried first because mkdirs returns false for a folder that already
        // exists. An existing plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates an empty file; false when something is already there.
     */
    public boolean createFile(String path) {
        File file = toFile(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // createNewFile returns false when anything already exists at the path, so an existing
            // file is left untouched.
            return file.createNewFile();
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it; true when nothing is left.
     */
    public boolean delete(String path) {
        return FormatUtils.deleteRecursively(toFile(path));
    }

    public boolean rename(String fromPath, String toPath) {
        // Returns false instead of throwing, for example when the target is on another mount
        // point.
        return toFile(fromPath).renameTo(toFile(toPath));
    }
}
