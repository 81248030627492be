package com.pelvorix.fs.impl.usb;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;

import app.analysis.UsbFileHandle;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * USB storage that the app reads itself, "usb://<device id>/path", on the volume that
 * UsbStorageManager mounted for the device.
 */
public class UsbFileSystem implements FileSystem {

    /** The handle at the path, or null when nothing is there. */
    private static UsbFileHandle find(String path) {
        UsbStorageManager.Device device = UsbStorageManager.getDevice(path);
        if (device == null) {
            throw new FileSystemException("No USB device for " + path);
        }
        UsbFileHandle handle = device.getVolume().getRootDirectory();
        // An NTFS volume has no root folder, so every path on it fails here.
        if (handle == null) {
            throw new FileSystemException("Unsupported USB file system");
        }
        for (String name : path.substring(("usb://" + device.getId()).length()).split("/")) {
            if (handle != null && !name.isEmpty()) {
                handle = handle.getChild(name);
            }
        }
        return handle;
    }

    private static UsbFileHandle findParent(String path) {
        UsbFileHandle parent = find(PathUtils.getParentPath(path));
        // Throws instead of returning null, so callers can create in the parent without a further
        // check.
        if (parent == null) {
            throw new FileSystemException("No folder for " + path);
        }
        return parent;
    }

    @Override
    public FileSystemEntry getFile(String path) {
        UsbFileHandle handle = find(path);
        return handle == null ? null : new UsbFile(handle, path);
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        String folder = parentFile.getFullPath().endsWith("/") ? parentFile.getFullPath() : parentFile.getFullPath() + "/";
        UsbFileHandle dir = find(folder);
        if (dir == null) {
            throw new FileSystemException("File not found: " + folder);
        }
        List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
        for (UsbFileHandle child : dir.listChildren()) {
            FileSystemEntry entry = new UsbFile(child, folder + child.getName());
            if (filter == null || filter.accept(entry)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public boolean isDirectory(String path) {
        UsbFileHandle handle = find(path);
        return handle != null && handle.isDirectory();
    }

    @Override
    public boolean fileExists(String path) {
        return find(path) != null;
    }

    @Override
    public InputStream openInputStream(String filePath) {
        UsbFileHandle handle = find(filePath);
        if (handle == null) {
            throw new FileSystemException("File not found: " + filePath);
        }
        return new UsbInputStream(handle, 0);
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        // Appends only when the "append" option is Boolean.TRUE; a missing option or any other
        // value overwrites.
        return openOutputStream(path, options != null && Boolean.TRUE.equals(options.get("append")));
    }

    /** Without append, a file that is there is replaced. */
    @Override
    public OutputStream openOutputStream(String path, boolean append) {
        UsbFileHandle handle = find(path);
        // Overwriting deletes and recreates the file, so no old bytes remain past the end of the
        // new content.
        if (handle != null && !append) {
            handle.delete();
            handle = null;
        }
        if (handle == null) {
            UsbFileHandle parent = findParent(path);
            parent.createFile(PathUtils.getFileName(path));
            // createFile gives no handle back, so the new file is looked up again by name.
            handle = parent.getChild(PathUtils.getFileName(path));
        }
        // With append, writing starts at the current size, just after the last byte.
        return new UsbOutputStream(handle, append ? handle.getSize() : 0);
    }

    @Override
    public boolean createDirectory(String path) {
        if (!fileExists(path)) {
            findParent(path).createDirectory(PathUtils.getFileName(path));
        }
        // Answers whether a folder is there afterwards: an existing folder gives true, an existing
        // file gives false.
        return isDirectory(path);
    }

    @Override
    public boolean createFile(String path) {
        if (fileExists(path)) {
            return false;
        }
        findParent(path).createFile(PathUtils.getFileName(path));
        return true;
    }

    @Override
    public boolean delete(String path) {
        UsbFileHandle handle = find(path);
        if (handle == null) {
            return false;
        }
        handle.delete();
        return true;
    }
}
