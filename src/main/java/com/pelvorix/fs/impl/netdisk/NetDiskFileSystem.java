package com.pelvorix.fs.impl.netdisk;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.netfs.INetFileSystem;
import com.pelvorix.android.pop.netfs.NetFileInfo;
import com.pelvorix.android.ui.pcs.PcsManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.SpoolOutputStream;
import com.pelvorix.fs.impl.pcs.PcsNetDiskEntry;
import com.pelvorix.fs.util.StreamUtils;

import app.analysis.NetFileEntry;
import app.analysis.OneDriveFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud drives behind "net://<drive>/<account>/<path>". A drive with its own client
 * (INetFileSystem: OneDrive) is asked for the account's files, as NetFileEntry entries; the other
 * drives go to the file system given for them. The root "net://" lists the drives signed in.
 */
public class NetDiskFileSystem implements FileSystem {
    private static final String SCHEME = "net://";
    private static INetFileSystem oneDrive;
    private final FileSystem others;

    public NetDiskFileSystem(FileSystem others) {
        this.others = others;
    }

    /**
     * The client of a drive type ("onedrive"), keeping its sign-in and file cache in the app's
     * files; null for a drive without one.
     */
    public static synchronized INetFileSystem getDrive(String type) {
        if (!"onedrive".equals(type)) {
            return null;
        }
        if (oneDrive == null) {
            File dir = new File(FexApplication.getInstance().getFilesDir(), "netfs");
            dir.mkdirs();
            oneDrive = new OneDriveFileSystem();
            oneDrive.setConfigDir(dir.getPath(), dir.getPath());
        }
        return oneDrive;
    }

    /** A path in an account of a drive with a client: the client, the account and the drive's own path. */
    private static final class Place {
        INetFileSystem drive;
        String account;
        String path;
    }

    /** The place of a path, or null when it is not in a drive with a client. */
    private static Place place(String path) {
        if (path == null || !path.startsWith(SCHEME)) {
            return null;
        }
        String[] parts = path.substring(SCHEME.length()).split("/", 3);
        INetFileSystem drive = getDrive(parts[0]);
        if (drive == null || parts.length < 2 || parts[1].isEmpty()) {
            return null;
        }
        Place place = new Place();
        place.drive = drive;
        place.account = parts[1];
        String rest = parts.length > 2 ? parts[2] : "";
        place.path = "/" + (rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest);
        return place;
    }

    /** What the drive says of the place, from its cache or else by listing its folder; null when nothing is there. */
    private static NetFileInfo info(Place place) {
        NetFileInfo info = place.drive.getFileInfo(place.account, place.account, place.path, false);
        return info != null ? info : place.drive.getFileInfo(place.account, place.account, place.path, true);
    }

    /** Has the drive of an account path tell its quota, which it records (CloudAuth.setSpaceInfo). */
    public static void readQuota(String path) {
        Place place = place(path);
        if (place != null) {
            place.drive.getLeftSpaceSize(place.account, place.account, "/");
        }
    }

    /** A link that gives anyone the file at the path, made by its drive; null when it makes none. */
    public static String createShare(String path) {
        Place place = place(path);
        return place == null || info(place) == null ? null
                : place.drive.createShare(place.account, place.account, place.path, null);
    }

    private static NetFileEntry toEntry(NetFileInfo info, String fullPath) {
        info.path = fullPath;
        return new NetFileEntry(info);
    }

    @Override
    public FileSystemEntry getFile(String path) {
        Place place = place(path);
        if (place == null) {
            return others.getFile(path);
        }
        if (place.path.equals("/")) {
            return new FileBase(path, path, FileKind.DIRECTORY);
        }
        NetFileInfo info = info(place);
        return info == null ? null : toEntry(info, path);
    }

    /**
     * The drives signed in, listed at the root "net://", each named by its account; the cloud (pcs)
     * disk signed in is its own entry (PcsNetDiskEntry).
     */
    private static List<FileSystemEntry> listAccounts(FileSystemEntryFilter filter) {
        List<FileSystemEntry> list = new ArrayList<FileSystemEntry>();
        for (String account : AppSettings.getInstance().getNetDiskPaths()) {
            FileSystemEntry entry = new FileBase(PathUtils.getFileName(account), account, FileKind.DIRECTORY);
            if (filter == null || filter.accept(entry)) {
                list.add(entry);
            }
        }
        if (PcsManager.getInstance().isLoggedIn() && (filter == null || filter.accept(PcsNetDiskEntry.getInstance()))) {
            list.add(PcsNetDiskEntry.getInstance());
        }
        return list;
    }

    @Override
    public List<FileSystemEntry> listFiles(FileSystemEntry parentFile, FileSystemEntryFilter filter, TypedMap options) {
        String dir = parentFile.getFullPath();
        if (SCHEME.equals(dir)) {
            return listAccounts(filter);
        }
        Place place = place(dir);
        if (place == null) {
            return others.listFiles(parentFile, filter, options);
        }
        if (place.path.equals("/")) {
            readQuota(dir);
        }
        Map<String, NetFileInfo> files = place.drive.listFiles(place.account, place.account, place.path, true, null, null);
        if (files == null) {
            return null;
        }
        String base = dir.endsWith("/") ? dir : dir + "/";
        List<FileSystemEntry> list = new ArrayList<FileSystemEntry>();
        for (NetFileInfo info : files.values()) {
            FileSystemEntry entry = toEntry(info, base + info.name);
            if (filter == null || filter.accept(entry)) {
                list.add(entry);
            }
        }
        return list;
    }

    @Override
    public boolean isDirectory(String path) {
        Place place = place(path);
        if (place == null) {
            return SCHEME.equals(path) || others.isDirectory(path);
        }
        NetFileInfo info = place.path.equals("/") ? null : info(place);
        return place.path.equals("/") || (info != null && info.isDirectory);
    }

    @Override
    public boolean fileExists(String path) {
        Place place = place(path);
        return place == null ? others.fileExists(path) : place.path.equals("/") || info(place) != null;
    }

    @Override
    public InputStream openInputStream(String filePath) {
        Place place = place(filePath);
        if (place == null) {
            return others.openInputStream(filePath);
        }
        InputStream in = info(place) == null ? null : place.drive.getFileInputStream(place.account, place.account, place.path, 0);
        if (in == null) {
            throw new FileSystemException("Cannot read " + filePath);
        }
        return in;
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        return openOutputStream(path, options != null && Boolean.TRUE.equals(options.get("append")));
    }

    /**
     * The drive takes an upload of a known size, so the bytes are kept in the app's cache until
     * the stream is closed, and then sent; close fails when the upload does.
     */
    @Override
    public OutputStream openOutputStream(String path, final boolean append) {
        final Place place = place(path);
        if (place == null) {
            return others.openOutputStream(path, append);
        }
        try {
            OutputStream out = new SpoolOutputStream() {
                @Override
                protected void upload(File spool) throws IOException {
                    try (InputStream in = new FileInputStream(spool)) {
                        folderOf(place);
                        OutputStream upload = place.drive.getFileOutputStream(place.account, place.account, place.path, spool.length(), append);
                        if (upload == null) {
                            throw new IOException("Cannot write " + place.path);
                        }
                        try {
                            StreamUtils.copy(in, upload);
                        } finally {
                            upload.close();
                        }
                    }
                }
            };
            if (append && fileExists(path)) {
                try (InputStream in = openInputStream(path)) {
                    StreamUtils.copy(in, out);
                }
            }
            return out;
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
    }

    /** Makes sure the drive knows the place's folder (it writes there by the folder's id). */
    private static void folderOf(Place place) {
        String parent = PathUtils.getParentPath(place.path);
        if (parent != null && !parent.equals("/")) {
            Place folder = new Place();
            folder.drive = place.drive;
            folder.account = place.account;
            folder.path = parent;
            info(folder);
        }
    }

    @Override
    public boolean createDirectory(String path) {
        Place place = place(path);
        if (place == null) {
            return others.createDirectory(path);
        }
        folderOf(place);
        return place.drive.mkDirs(place.account, place.account, place.path);
    }

    @Override
    public boolean createFile(String path) {
        Place place = place(path);
        if (place == null) {
            return others.createFile(path);
        }
        folderOf(place);
        return info(place) == null && place.drive.createFile(place.account, place.account, place.path, false);
    }

    @Override
    public boolean delete(String path) {
        Place place = place(path);
        if (place == null) {
            return others.delete(path);
        }
        return info(place) != null && place.drive.deleteFile(place.account, place.account, place.path);
    }

    /** In the same folder a rename, else a move (which keeps the name). */
    @Override
    public boolean rename(String fromPath, String toPath) {
        Place from = place(fromPath);
        Place to = place(toPath);
        if (from == null) {
            return others.rename(fromPath, toPath);
        }
        if (info(from) == null || to == null || !to.account.equals(from.account)) {
            return false;
        }
        folderOf(to);
        boolean sameFolder = PathUtils.getParentPath(from.path).equals(PathUtils.getParentPath(to.path));
        return sameFolder ? from.drive.renameFile(from.account, from.account, from.path, to.path)
                : from.drive.moveFile(from.account, from.account, from.path, to.path);
    }
}
