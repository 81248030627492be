/*
 * Lists and fetches device files through the FTP file system it extends, then swaps each FTP entry
 * for an AdbDelegatingFile so it shows as a device entry. Any entry of another type passes through
 * unchanged.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

import app.analysis.FtpFileInfo;
import app.analysis.FtpFileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote devices, "adb://[user:password@]host[:port]/path": the device's helper app serves its
 * files over FTP (on the path's port, else 21), reached through the FTP connection pool; its
 * entries are shown as device entries.
 */
public class AdbFileSystem extends FtpFileSystem {

    private static FileSystemEntry wrap(FileSystemEntry entry) {
        // Null fails the instanceof test and is returned as is, so a missing file still reads as
        // null.
        return entry instanceof FtpFileInfo ? new AdbDelegatingFile((FtpFileInfo) entry) : entry;
    }

    @Override
    public FileSystemEntry getFile(String path) {
        return wrap(super.getFile(path));
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        // A new list is built so the wrapped entries keep the order the FTP listing gave.
        List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
        for (FileSystemEntry entry : super.listFiles(parentFile, filter, options)) {
            entries.add(wrap(entry));
        }
        return entries;
    }
}
