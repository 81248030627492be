package com.pelvorix.fs.impl.smb;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.NamedFileEntry;

import app.analysis.SmbFiles;
import app.analysis.SmbNegotiator;
import es.SmbFileSystem;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Windows shares, "smb://[domain;]user:password@host/share/path". Each server is probed once
 * (SmbNegotiator): one that speaks SMB1 is served through jcifs (SmbFiles), one that speaks
 * only SMB2 through smbj (es.SmbFileSystem).
 */
public class SmbFileSystemImpl implements FileSystem {

    private final Map<String, Integer> dialects = new HashMap<String, Integer>();

    /** 1 or 2, as the path's server answered the probe. */
    int getDialect(String path) {
        String host = PathUtils.getHost(path);
        synchronized (dialects) {
            Integer dialect = dialects.get(host);
            if (dialect != null) {
                return dialect;
            }
        }
        int colon = host.lastIndexOf(':');
        int dialect = colon < 0 ? new SmbNegotiator(host, 0).negotiate()
                : new SmbNegotiator(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))).negotiate();
        if (dialect == 0) {
            throw new FileSystemException("No SMB server answers at " + host);
        }
        synchronized (dialects) {
            dialects.put(host, dialect);
        }
        return dialect;
    }

    private boolean isSmb1(String path) {
        return getDialect(path) == 1;
    }

    /** A folder's path ends in "/", as both back ends build child paths by appending names. */
    private static String asFolder(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /** "smb://host/": the server itself, whose entries are its shares. */
    private static boolean isServer(String path) {
        return PathUtils.isSamePath(path, path.substring(0, path.indexOf("://") + 3)
                + path.substring(path.indexOf("://") + 3).split("/")[0]);
    }

    @Override
    public FileSystemEntry getFile(String path) {
        if (PathUtils.isSmbRootPath(path)) {
            return new NamedFileEntry(path, FileKind.DIRECTORY);
        }
        if (isSmb1(path)) {
            return SmbFiles.exists(path) ? SmbFiles.getFileEntry(path) : null;
        }
        return SmbFileSystem.getFileObject(path);
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        String path = asFolder(parentFile.getFullPath());
        if (PathUtils.isSmbRootPath(path)) {
            // The LAN place lists the saved servers.
            List<FileSystemEntry> servers = new ArrayList<FileSystemEntry>();
            AppSettings.getInstance().loadSmbServers(servers);
            return servers;
        }
        FileSystemEntryFilter accept = filter != null ? filter : FileSystemEntryFilter.ACCEPT_ALL;
        return isSmb1(path) ? SmbFiles.listDirectory(path, accept) : SmbFileSystem.listFiles(path, accept);
    }

    @Override
    public boolean isDirectory(String path) {
        if (isSmb1(path)) {
            return SmbFiles.isDirectory(path);
        }
        return isServer(path) || SmbFileSystem.isDirectory(path);
    }

    @Override
    public boolean fileExists(String path) {
        return isSmb1(path) ? SmbFiles.exists(path) : isServer(path) || SmbFileSystem.exists(path);
    }

    @Override
    public InputStream openInputStream(String filePath) {
        if (isSmb1(filePath)) {
            return SmbFiles.openInputStream(filePath);
        }
        InputStream in = SmbFileSystem.getFileInputStream(filePath, 0);
        if (in == null) {
            throw new FileSystemException("Cannot read " + PathUtils.removeCredentials(filePath));
        }
        return in;
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        return openOutputStream(path, options != null && Boolean.TRUE.equals(options.get("append")));
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) {
        if (isSmb1(path)) {
            return append && SmbFiles.exists(path) ? SmbFiles.openOutputStreamAt(path, SmbFiles.fileSize(path))
                    : SmbFiles.openOutputStream(path);
        }
        return SmbFileSystem.getFileOutputStreamAt(path, append && SmbFileSystem.exists(path)
                ? SmbFileSystem.getFileLength(path) : 0);
    }

    @Override
    public boolean createDirectory(String path) {
        return isSmb1(path) ? SmbFiles.makeDirectories(asFolder(path)) : SmbFileSystem.mkDirs(path);
    }

    @Override
    public boolean createFile(String path) {
        return isSmb1(path) ? SmbFiles.createEntry(path, false) : SmbFileSystem.createFile(path, false);
    }

    @Override
    public boolean delete(String path) {
        if (isSmb1(path)) {
            return SmbFiles.delete(FexApplication.getInstance(), SmbFiles.isDirectory(path) ? asFolder(path) : path);
        }
        return SmbFileSystem.deleteFile(FexApplication.getInstance(), path);
    }

    @Override
    public boolean rename(String fromPath, String toPath) {
        if (isSmb1(fromPath)) {
            boolean folder = SmbFiles.isDirectory(fromPath);
            return SmbFiles.rename(folder ? asFolder(fromPath) : fromPath, folder ? asFolder(toPath) : toPath);
        }
        return SmbFileSystem.renameFile(fromPath, toPath);
    }
}
