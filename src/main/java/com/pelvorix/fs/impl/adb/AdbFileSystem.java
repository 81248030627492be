package com.pelvorix.fs.impl.adb;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.FileFilter2;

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

    private static FileEntry3 wrap(FileEntry3 entry) {
        return entry instanceof FtpFileInfo ? new AdbDelegatingFile((FtpFileInfo) entry) : entry;
    }

    @Override
    public FileEntry3 getFile(String path) {
        return wrap(super.getFile(path));
    }

    @Override
    public List<FileEntry3> listFiles(FileEntry3 parentFile, FileFilter2 filter, TypedMap options) {
        List<FileEntry3> entries = new ArrayList<FileEntry3>();
        for (FileEntry3 entry : super.listFiles(parentFile, filter, options)) {
            entries.add(wrap(entry));
        }
        return entries;
    }
}
