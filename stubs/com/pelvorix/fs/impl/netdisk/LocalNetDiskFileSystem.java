package com.pelvorix.fs.impl.netdisk;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.impl.local.LocalFileSystem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud drives behind "net://" that have no client of their own (Google Drive
 * and the like), whose servers are not part of this build: "net://<drive>/<account>/<path>" is
 * kept in the local folder netdisk/<drive>/<account>/<path> of the app's files, where the drive's
 * files really are written, read and listed.
 */
public class LocalNetDiskFileSystem implements FileSystem {
    private static final String SCHEME = "net://";
    private final LocalFileSystem local = new LocalFileSystem();

    /**
     * The local file that holds a net:// path.
     */
    public static File toLocalFile(String path) {
        String rest = path.length() > SCHEME.length() ? path.substring(SCHEME.length()) : "";
        return new File(new File(FexApplication.getInstance().getFilesDir(), "netdisk"), rest);
    }

    private FileSystemEntry toEntry(File file, String path) {
        FileBase entry = new FileBase(path, path, file.isFile() ? FileKind.FILE : FileKind.DIRECTORY);
        entry.setSize(file.isDirectory() ? 0 : file.length());
        entry.setLastModified(file.lastModified());
        return entry;
    }

    /**
     * A path that is not there yet is a folder to be made: writing into it makes it.
     */
    @Override
    public FileSystemEntry getFile(String path) {
        return toEntry(toLocalFile(path), path);
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        return openOutputStream(path, false);
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) {
        return local.openOutputStream(toLocalFile(path).getPath(), append);
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        String dir = parentFile.getFullPath();
        String base = dir.endsWith("/") ? dir : dir + "/";
        File[] files = toLocalFile(dir).listFiles();
        if (files == null) {
            return null;
        }
        List<FileSystemEntry> list = new ArrayList<>();
        for (File file : files) {
            FileSystemEntry entry = toEntry(file, base + file.getName());
            if (filter == null || filter.accept(entry)) {
                list.add(entry);
            }
        }
        return list;
    }

    @Override
    public boolean isDirectory(String path) {
        return toLocalFile(path).isDirectory();
    }

    @Override
    public boolean fileExists(String path) {
        return toLocalFile(path).exists();
    }

    @Override
    public InputStream openInputStream(String filePath) {
        return local.openInputStream(toLocalFile(filePath).getPath());
    }

    @Override
    public boolean createDirectory(String path) {
        return local.createDirectory(toLocalFile(path).getPath());
    }

    @Override
    public boolean createFile(String path) {
        return local.createFile(toLocalFile(path).getPath());
    }

    @Override
    public boolean delete(String path) {
        return local.delete(toLocalFile(path).getPath());
    }

    @Override
    public boolean rename(String fromPath, String toPath) {
        return local.rename(toLocalFile(fromPath).getPath(), toLocalFile(toPath).getPath());
    }
}
