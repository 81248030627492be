/*
 * Routes every file operation to a backend chosen by the path's scheme, from one lazily created
 * singleton. The constructor registers all built-in schemes; findFileSystem maps a path to a
 * backend, and requireFileSystem turns a missing mapping into an exception, so most public methods
 * are one-line delegations. Listings are sorted here, and for non-local backends hidden names are
 * dropped here too, so results from every backend come back in one order. It also copies streams
 * with progress, hands local paths to the media scanner, reads pinned folders from settings and
 * opens streams at byte offsets for segmented copying.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.PathUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.log.LogFileProvider;
import com.pelvorix.fs.impl.local.LocalFileSystem;
import com.pelvorix.fs.impl.netdisk.LocalNetDiskFileSystem;
import com.pelvorix.fs.impl.smb.SmbFileSystemImpl;

import app.analysis.CompressedFileFilter;
import app.analysis.MediaFileFilter;
import app.analysis.VisibleNameFilter;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entry point for file access. Resolves a path to its file system by scheme: "scheme://..."
 * goes to the system registered for that scheme, and plain paths and "file://" go to the local
 * file system.
 */
public class FileSystemManager {

    /**
     * SharedPreferences key of the string set of folders pinned to the top of listings.
     */
    public static final String KEY_STICKY_FOLDERS = "sticky_folders";

    /**
     * Created on the first getInstance call under the class lock and never replaced afterwards.
     */
    private static FileSystemManager instance;

    private final LocalFileSystem localFileSystem = new LocalFileSystem();
    /**
     * Maps a lower-cased scheme to its backend. Access is synchronized on the map itself, because
     * registerFileSystem can run after construction. One object can serve two keys, as webDav
     * does.
     */
    private final Map<String, FileSystem> fileSystems = new HashMap<String, FileSystem>();
    /**
     * Null until getInstance(Context) supplies one; until then getContext falls back to the
     * application object.
     */
    private Context context;

    /**
     * Always called with a null context from getInstance. A later registration under the same
     * scheme replaces an earlier one, because the map keeps the last put.
     */
    private FileSystemManager(Context context) {
        this.context = context;
        registerFileSystem("smb", new SmbFileSystemImpl());
        registerFileSystem("log", new LogFileProvider());
        registerFileSystem("pcs", new com.pelvorix.fs.impl.pcs.PcsFileSystem());
        registerFileSystem("net", new com.pelvorix.fs.impl.netdisk.NetDiskFileSystem(new LocalNetDiskFileSystem()));
        registerFileSystem("ftp", new app.analysis.FtpFileSystem());
        registerFileSystem("http", new com.pelvorix.fs.impl.http.HttpFileSystem());
        registerFileSystem("https", new com.pelvorix.fs.impl.http.HttpFileSystem());
        // Created once and registered under both schemes, so both keys reach the same object.
        FileSystem webDav = new com.pelvorix.fs.impl.webdav.WebDavFileSystem();
        registerFileSystem("webdav", webDav);
        registerFileSystem("webdavs", webDav);
        registerFileSystem("adb", new com.pelvorix.fs.impl.adb.AdbFileSystem());
        registerFileSystem("usb", new com.pelvorix.fs.impl.usb.UsbFileSystem());
        registerFileSystem("music", app.analysis.MusicFileSystem.getInstance());
        registerFileSystem("pic", app.analysis.PicMediaFileSystem.getInstance());
        registerFileSystem("apk", app.analysis.ApkFileSystem.getInstance());
        // The video library from the system's media library, the document library from the storage.
        registerFileSystem("video", new com.pelvorix.fs.impl.media.MediaStoreFileSystem() {
            {
                // An instance initializer of the anonymous subclass that sets the inherited fields
                // naming which media table and which column to query.
                contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                dataColumn = "_data";
            }

            @Override
            protected String getRootPath() {
                return null;
            }

            @Override
            protected FileSystemEntry createItem(File file) {
                return new com.pelvorix.fs.impl.local.LocalFileEntry(file);
            }
        });
        // "app://user" (and "app://"): the apps the user installed, each as its package file (AppFile)
        // named by its label; "app://system" the system's apps.
        registerFileSystem("app", new LocalViewFileSystem() {
            @Override
            protected FileSystemEntry createItem(File file) {
                return new com.pelvorix.fs.impl.local.LocalFileEntry(file);
            }

            @Override
            public FileSystemEntry getFile(String path) {
                // App paths get an entry described by the path alone; other paths go to the
                // inherited lookup.
                return PathUtils.isAppPath(path) ? new NamedFileEntry(path) : super.getFile(path);
            }

            @Override
            public List<FileSystemEntry> listFiles(FileSystemEntry folder, FileSystemEntryFilter filter, TypedMap options) {
                List<FileSystemEntry> apps = new ArrayList<FileSystemEntry>();
                String path = folder.getFullPath();
                boolean system = PathUtils.isSystemApp(path);
                // A path that is neither the system app folder, the user app folder nor a user
                // package gives an empty list rather than null.
                if (!system && !PathUtils.isUserApp(path) && !PathUtils.isUserPackage(path)) {
                    return apps;
                }
                android.content.pm.PackageManager pm = FexApplication.getInstance().getPackageManager();
                for (android.content.pm.ApplicationInfo info : pm.getInstalledApplications(0)) {
                    // The FLAG_SYSTEM bit must match what the folder asks for: system apps under
                    // the system folder, all others otherwise. Apps without a sourceDir are
                    // skipped.
                    if (((info.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) == system && info.sourceDir != null) {
                        apps.add(new app.analysis.AppFile(info.sourceDir, FileKind.FILE, String.valueOf(info.loadLabel(pm)), info));
                    }
                }
                return apps;
            }
        });
        // Local files of the document type; wrapEntry is overridden to hand back each local entry
        // unchanged.
        registerFileSystem("book", new app.analysis.TypedLocalFileSystem(com.pelvorix.android.util.FileTypeUtils.TYPE_DOCUMENT) {
            @Override
            protected FileSystemEntry wrapEntry(com.pelvorix.fs.impl.local.LocalFileEntry entry) {
                return entry;
            }
        });
    }

    /**
     * Synchronized so two threads cannot both create an instance; this path never sets a context.
     */
    public static synchronized FileSystemManager getInstance() {
        if (instance == null) {
            instance = new FileSystemManager(null);
        }
        return instance;
    }

    /**
     * Same instance as getInstance; the first attached context given is kept (as its
     * application context) for settings and media scans.
     */
    public static synchronized FileSystemManager getInstance(Context context) {
        FileSystemManager manager = getInstance();
        // An activity still in its constructor has no base context yet: it is not kept.
        if (manager.context == null && context != null
                && !(context instanceof android.content.ContextWrapper
                && ((android.content.ContextWrapper) context).getBaseContext() == null)) {
            // The application context is preferred because it lives as long as the process, so the
            // singleton holds no short-lived activity. Only the first usable context is kept, and
            // later calls leave it unchanged.
            manager.context = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
        return manager;
    }

    private Context getContext() {
        // Without a kept context, the application object is used instead.
        return context != null ? context : FexApplication.getInstance();
    }

    /**
     * Entry for a path as it is now, or null when nothing is there.
     */
    public static FileSystemEntry getFileEntry(String path) {
        // Throws rather than returning null when the path's scheme has no registered file system.
        return getInstance().getFile(path);
    }

    /**
     * Entry for a path whether or not it exists yet, for use as a copy target: an existing path
     * is looked up, a missing one is described by the path alone (a trailing "/" marks a folder).
     */
    public static FileObject fromPath(String path) {
        FileObject entry = null;
        try {
            // Any FileSystemException from the lookup, an unknown scheme or a backend failure, is
            // swallowed and treated like a missing path.
            entry = getInstance().getFileObject(path);
        } catch (FileSystemException e) {
        }
        // The fallback is built from the string alone, so the result is never null.
        return entry != null ? entry : new PathFileEntry(path);
    }

    /**
     * Whether a failure (or one of its causes) is a server refusing the login.
     */
    public static boolean isAuthFailure(Throwable error) {
        // Walks the chain from the error itself through its causes. SMB, NTLM and FTP login
        // exceptions count at any depth, but the first WebDAV or SMBJ API exception met decides
        // the answer by its status and ends the walk, even when that status is something else.
        for (Throwable e = error; e != null; e = e.getCause()) {
            if (e instanceof jcifs.smb.SmbAuthException || e instanceof com.hierynomus.ntlm.NtlmException
                    || e instanceof app.analysis.FtpConnectionPool.LoginRefusedException) {
                return true;
            }
            if (e instanceof de.ralrenor.sardine.impl.SardineException) {
                // HTTP 401 means the credentials were refused; any other status returns false at
                // once.
                return ((de.ralrenor.sardine.impl.SardineException) e).getStatusCode() == 401;
            }
            if (e instanceof com.hierynomus.smbj.common.SMBApiException) {
                return ((com.hierynomus.smbj.common.SMBApiException) e).getStatus()
                        == com.hierynomus.mserref.NtStatus.STATUS_LOGON_FAILURE;
            }
        }
        return false;
    }

    /**
     * Registers the file system that serves paths of the form "scheme://...".
     */
    public void registerFileSystem(String scheme, FileSystem fileSystem) {
        synchronized (fileSystems) {
            fileSystems.put(scheme.toLowerCase(), fileSystem);
        }
    }

    /**
     * The scheme of "smb://host/a" is "smb"; plain paths have none (null).
     */
    public static String getScheme(String path) {
        if (path == null) return null;
        int index = path.indexOf("://");
        if (index <= 0) return null;
        return path.substring(0, index).toLowerCase();
    }

    /**
     * The file system for a path, or null when its scheme has none registered.
     */
    public FileSystem findFileSystem(String path) {
        String scheme = getScheme(path);
        if (scheme == null || "file".equals(scheme)) {
            return localFileSystem;
        }
        synchronized (fileSystems) {
            return fileSystems.get(scheme);
        }
    }

    private FileSystem requireFileSystem(String path) {
        FileSystem fs = findFileSystem(path);
        // Turns an unknown scheme into an exception so the delegating methods below never reach a
        // null backend.
        if (fs == null) throw new FsProviderNotFoundException(path);
        return fs;
    }

    public FileSystemEntry getFile(String path) {
        return requireFileSystem(path).getFile(path);
    }

    /**
     * Looks a path up. Local entries are always read fresh, so refresh only matters to backends
     * that cache; with throwIfMissing a missing path throws in place of returning null.
     */
    public FileSystemEntry getFile(String path, boolean refresh, boolean throwIfMissing) {
        FileSystemEntry entry = getFile(path);
        // A missing path gives null unless throwIfMissing is set, in which case the exception
        // message names the path.
        if (entry == null && throwIfMissing) {
            throw new FileSystemException("File not found: " + path);
        }
        return entry;
    }

    /**
     * Same lookup as getFile, typed as a FileObject; null when the path does not exist.
     */
    public FileObject getFileObject(String path) {
        return toFileObject(getFile(path));
    }

    /**
     * The entry itself when it is a FileObject; entries of backends that are plain FileSystemEntry
     * are copied into a FileBase with the same path, kind, size and time.
     */
    public static FileObject toFileObject(FileSystemEntry entry) {
        // Null passes straight through. Only path, kind, size and time are copied here; extras,
        // sort key and visibility are not carried over.
        if (entry == null || entry instanceof FileObject) return (FileObject) entry;
        FileBase copy = new FileBase(entry.getFullPath(), entry.getFullPath(), entry.getFileType());
        copy.setSize(entry.getSize());
        copy.setLastModified(entry.getLastModified());
        return copy;
    }

    public boolean exists(String path) {
        // An unknown scheme throws here rather than answering false.
        return requireFileSystem(path).fileExists(path);
    }

    public boolean isDirectory(String path) {
        return requireFileSystem(path).isDirectory(path);
    }

    /**
     * Children of a folder, hidden (dot) names included, sorted folders first and then by name.
     */
    public List<FileSystemEntry> listFiles(String path) {
        return listFiles(path, true, null);
    }

    /**
     * Children of a folder that pass the filter (null passes all). Dot-names are left out unless
     * includeHidden is set. Folders come first, then by name ignoring case. Returns null when the
     * folder cannot be read.
     */
    public List<FileSystemEntry> listFiles(String path, boolean includeHidden, FileSystemEntryFilter filter) {
        FileSystem fs = requireFileSystem(path);
        List<FileSystemEntry> list;
        // The local backend applies the hidden flag itself; other backends list everything, and
        // listOther then drops dot-names.
        if (fs instanceof LocalFileSystem) {
            list = ((LocalFileSystem) fs).listFiles(path, filter, includeHidden);
        } else {
            FileSystemEntry dir = fs.getFile(path);
            // Unlike the local branch, a missing remote folder throws instead of giving null.
            if (dir == null) throw new FileSystemException("File not found: " + path);
            list = listOther(fs, dir, includeHidden, filter);
        }
        // Sorting happens in place, so the backend's list must be modifiable.
        if (list != null) sort(list);
        return list;
    }

    /**
     * The files below path that a search pattern ("key=value" pairs joined by "&&") asks for: of
     * its category (FileTypeDetector's number), in the subfolders too with recursion=true.
     */
    public List<FileSystemEntry> listFiles(String path, String pattern) {
        TypedMap options = new TypedMap();
        // Example: "category=3&&recursion=true" gives category "3" and recursion "true". A pair
        // without "=" maps its key to the empty string, and the limit of 2 keeps any further "="
        // inside the value.
        for (String pair : pattern.split("&&")) {
            String[] keyValue = pair.split("=", 2);
            options.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        List<FileSystemEntry> found = new ArrayList<FileSystemEntry>();
        // The path is read as a local folder regardless of any scheme.
        search(new File(path), options.getString("category"), "true".equals(options.getString("recursion")), found);
        return found;
    }

    private static void search(File dir, String category, boolean recursion, List<FileSystemEntry> found) {
        File[] children = dir.listFiles();
        // A path that is unreadable or not a directory lists null and ends this branch quietly.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (recursion) {
                    // Folders are only descended into and never added to the results.
                    search(child, category, true, found);
                }
            } else if (category == null
                    || category.equals(String.valueOf(app.analysis.FileTypeDetector.getCategory(child.getPath(), null)))) {
                found.add(new com.pelvorix.fs.impl.local.LocalFileEntry(child));
            }
        }
    }

    /**
     * Children of a folder for a picker, hidden names left to the filter. Nothing is cached here
     * to refresh, and no option is read.
     */
    public List<FileSystemEntry> listFiles(FileSystemEntry dir, boolean forceRefresh, FileSystemEntryFilter filter, TypedMap options) {
        return listFiles(dir, true, filter);
    }

    public List<FileSystemEntry> listFiles(FileSystemEntry dir, boolean includeHidden, FileSystemEntryFilter filter) {
        // The routing is the same as for a path, but a remote folder is passed on as the given
        // entry rather than looked up, so there is no not-found check.
        String path = dir.getFullPath();
        FileSystem fs = requireFileSystem(path);
        List<FileSystemEntry> list;
        if (fs instanceof LocalFileSystem) {
            list = ((LocalFileSystem) fs).listFiles(path, filter, includeHidden);
        } else {
            list = listOther(fs, dir, includeHidden, filter);
        }
        if (list != null) sort(list);
        return list;
    }

    private static List<FileSystemEntry> listOther(FileSystem fs, FileSystemEntry dir, boolean includeHidden,
            FileSystemEntryFilter filter) {
        // The backend applies the filter; options are passed as null.
        List<FileSystemEntry> all = fs.listFiles(dir, filter, null);
        // With includeHidden set or a null listing, the backend's list is returned as is.
        // Otherwise a new list keeps the entries whose name is null or does not start with a dot.
        if (all == null || includeHidden) return all;
        List<FileSystemEntry> visible = new ArrayList<FileSystemEntry>(all.size());
        for (FileSystemEntry entry : all) {
            String name = entry.getName();
            if (name == null || !name.startsWith(".")) visible.add(entry);
        }
        return visible;
    }

    private static void sort(List<FileSystemEntry> list) {
        Collections.sort(list, (a, b) -> {
            // Any directory kind (FOLDER, DIRECTORY, alias, disk) sorts before any non-directory,
            // UNSET counting as a non-directory. Within each group names compare ignoring case,
            // with a null name counting as empty. Example: folder "b", then "A.txt", then "c.txt".
            boolean da = a.getFileType().isDirectory();
            boolean db = b.getFileType().isDirectory();
            if (da != db) return da ? -1 : 1;
            String na = a.getName() == null ? "" : a.getName();
            String nb = b.getName() == null ? "" : b.getName();
            return na.compareToIgnoreCase(nb);
        });
    }

    /**
     * Filter for a copy filter mode: 1 pictures, 2 media, 4 names not starting with a dot; any
     * other mode accepts all.
     */
    public FileSystemEntryFilter getFilter(int mode) {
        // Each call builds a fresh filter, except the default case, which returns the shared
        // ACCEPT_ALL.
        switch (mode) {
            case 1:
                return new CompressedFileFilter();
            case 2:
                return new MediaFileFilter();
            case 4:
                return new VisibleNameFilter();
            default:
                return FileSystemEntryFilter.ACCEPT_ALL;
        }
    }

    public boolean createDirectory(String path) {
        return requireFileSystem(path).createDirectory(path);
    }

    public boolean createFile(String path) {
        return requireFileSystem(path).createFile(path);
    }

    /**
     * Deletes a file or a whole folder.
     */
    public boolean delete(String path) {
        return requireFileSystem(path).delete(path);
    }

    public boolean rename(String fromPath, String toPath) {
        // The source path alone chooses the backend, and the target is passed to that same
        // backend.
        return requireFileSystem(fromPath).rename(fromPath, toPath);
    }

    public InputStream openInputStream(String path) {
        return requireFileSystem(path).openInputStream(path);
    }

    public OutputStream openOutputStream(String path, boolean append) {
        return requireFileSystem(path).openOutputStream(path, append);
    }

    /**
     * Copies one item's file to its target path across file systems, adding the bytes to the
     * task's progress. For a backup (operation 1 to 4) the copy is recorded in the backup
     * database. False when the task was stopped or the copy failed.
     */
    public boolean transfer(app.analysis.Task task, app.analysis.CopyItem item, int operation) {
        // Both streams start null so the finally block closes only what was opened.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openInputStream(item.source.getFullPath());
            out = openOutputStream(item.targetPath, false);
            // Copies in 64 KiB chunks and asks the task before each write, so a stopped task ends
            // within one chunk.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // On stop the method returns false with the target written only up to the last
                // chunk; finally still closes both streams.
                if (task.checkPauseAndCancel()) return false;
                out.write(buffer, 0, read);
                task.progress.processedSize += read;
            }
            // Counted only after the whole file has been copied.
            task.progress.processedCount++;
            if (operation >= 1 && operation <= 4) {
                // A backup remembers when the file was backed up, so it is not copied again.
                app.analysis.FileBackupRecord record = new app.analysis.FileBackupRecord();
                record.fullPath = item.source.getFullPath();
                // dest is the target's folder with its trailing slash: "/backup/a/b.jpg" gives
                // "/backup/a/", and a target with no "/" gives the empty string.
                record.dest = item.targetPath.substring(0, item.targetPath.lastIndexOf('/') + 1);
                record.upTime = System.currentTimeMillis();
                app.analysis.AutoBackupDatabase.getInstance(FexApplication.getInstance()).saveBackupRecord(record);
            }
            return true;
        } catch (Exception e) {
            // Any failure, whether opening, reading, writing or saving the record, is reported
            // only as false.
            return false;
        } finally {
            try {
                // Close failures are ignored so that one failing stream does not keep the other
                // from being closed.
                if (in != null) in.close();
            } catch (Exception e) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Whether the folder is pinned, by its absolute path, in the KEY_STICKY_FOLDERS set.
     */
    public boolean isStickyFolder(String path) {
        Context ctx = getContext();
        // No context or a null path means not pinned.
        if (ctx == null || path == null) return false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The lookup is an exact string match, so "/sdcard/a" and "/sdcard/a/" are different
        // entries.
        Set<String> sticky = prefs.getStringSet(KEY_STICKY_FOLDERS, null);
        return sticky != null && sticky.contains(path);
    }

    /**
     * Hands local paths to the media scanner. A path ending in "/*" scans every file below that
     * folder. The flags (category bits of what changed) are not needed by the scanner.
     */
    public void scanPath(String path, int flags) {
        Context ctx = getContext();
        if (ctx == null || path == null || getScheme(path) != null) return;
        List<String> paths = new ArrayList<String>();
        if (path.endsWith("/*")) {
            collectFiles(new File(path.substring(0, path.length() - 2)), paths);
        } else {
            paths.add(path);
        }
        if (paths.size() > 0) {
            // The scan runs asynchronously; with no callback given, nothing waits for it or learns
            // its outcome.
            MediaScannerConnection.scanFile(ctx, paths.toArray(new String[0]), null, null);
        }
    }

    /** The copy named name beside path is scanned (a network or archive place is not scanned). */
    public void scanPath(String path, String sourcePath, String name) {
        // The path is built from the parent of sourcePath, joined to name with "/". A remote
        // parent gives a path with a scheme, which scanPath then ignores.
        scanPath(com.pelvorix.android.util.PathUtils.getParentPath(sourcePath) + "/" + name, 0);
    }

    /** The copy of source at targetPath is scanned, with all files below it when it is a folder. */
    public void scanFile(FileSystemEntry source, String targetPath, int flags) {
        scanPath(source.getFileType().isDirectory() ? targetPath + "/*" : targetPath, flags);
    }

    private static void collectFiles(File dir, List<String> out) {
        // Unreadable folders yield null children and are skipped.
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else {
                out.add(child.getAbsolutePath());
            }
        }
    }

    // ----------------- multi-threaded copy -----------------

    /** Null until set: the "multithread_copy_enabled" setting is read then. */
    private volatile Boolean multiThreadCopyEnabled;

    /** Turns copying large files in several segments at once on or off (the download settings). */
    public void setMultiThreadCopyEnabled(Boolean enabled) {
        // Passing null clears the override, so the app setting is read again.
        multiThreadCopyEnabled = enabled;
    }

    public boolean isMultiThreadCopyEnabled() {
        // Read once into a local so that a concurrent set cannot change the value between the null
        // check and the unboxing.
        Boolean enabled = multiThreadCopyEnabled;
        return enabled != null ? enabled : com.pelvorix.android.pop.AppSettings.getInstance().isFastCopyEnabled();
    }

    /**
     * A stream of the file at path from byte offset on. args may carry "end_offset" for the file
     * systems that read only up to it; a local file is read from its offset directly.
     */
    public InputStream openInputStream(String path, long offset, com.pelvorix.android.util.TypedMap args)
            throws java.io.IOException {
        if (com.pelvorix.android.util.PathUtils.isLocalPath(path)) {
            // Local files are opened for random access and positioned directly, so the bytes
            // before offset are never read. Closing the returned stream closes its channel.
            java.io.RandomAccessFile file = new java.io.RandomAccessFile(path, "r");
            // Seeking past the end is allowed; reads then report end of stream at once.
            file.seek(offset);
            return java.nio.channels.Channels.newInputStream(file.getChannel());
        }
        InputStream in = openInputStream(path);
        // Other backends can only skip. A skip may move fewer bytes than asked, so it is repeated
        // until offset is used up; a skip of 0 or less is taken as the end of the file, and the
        // stream is closed before EOFException is thrown.
        for (long left = offset; left > 0; ) {
            long skipped = in.skip(left);
            if (skipped <= 0) {
                in.close();
                throw new java.io.EOFException(path);
            }
            left -= skipped;
        }
        return in;
    }

    /**
     * A stream that writes the file at path from byte offset on. Without append the file is cut
     * at offset first. Only local files can be written at an offset other than 0.
     */
    public OutputStream openOutputStream(String path, long offset, boolean append) throws java.io.IOException {
        if (com.pelvorix.android.util.PathUtils.isLocalPath(path)) {
            java.io.RandomAccessFile file = new java.io.RandomAccessFile(path, "rw");
            // Without append, everything from offset on is cut off before writing; setLength also
            // lengthens the file when offset lies past its end.
            if (!append) {
                file.setLength(offset);
            }
            // With append the file keeps its length, and writes overwrite from offset onward
            // rather than going to the end.
            file.seek(offset);
            return java.nio.channels.Channels.newOutputStream(file.getChannel());
        }
        // Remote streams start at the beginning, so only offset 0 is accepted, and append is then
        // passed through to the backend.
        if (offset != 0) {
            throw new java.io.IOException("Cannot write at an offset: " + path);
        }
        return openOutputStream(path, append);
    }

    /**
     * Called when root access changed. The file systems keep no state that depends on it, so
     * there is nothing to read again.
     */
    public void refresh() {
    }
}
