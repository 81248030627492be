package com.pelvorix.android.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Path rules of the app. Local paths are absolute ("/storage/emulated/0/a.txt"); other places are
 * URLs "scheme://authority/path". A trailing "/" marks a folder and is ignored when paths are
 * compared or split. Storage roots are kept without a trailing slash.
 */
public class PathUtils {

    /** Schemes of LAN and server places. */
    private static final List<String> NETWORK_SCHEMES = Arrays.asList(
            "smb", "ftp", "ftps", "sftp", "webdav", "webdavs", "http", "https", "adb", "bt", "flashair");
    /** Schemes of cloud drives, named as the cloud chooser names them. */
    private static final List<String> CLOUD_SCHEMES = Arrays.asList(
            "gdrive", "googledrive", "onedrive", "dropbox", "box", "megacloud", "yandex", "sugarsync",
            "mediafire", "vdisk");
    /** Net disks: the PCS disk and the generic "net://" disks. */
    private static final String PCS_PREFIX = "pcs://";
    private static final String NET_DISK_PREFIX = "net://";
    private static final String USB_PREFIX = "usb://";
    /** Places inside an archive: "archive://" followed by the archive's path. */
    private static final String ARCHIVE_PREFIX = "archive://";
    /** The recent-file log page. */
    private static final String LOG_PAGE_PREFIX = "log://";
    /** Other spellings of the primary storage that normalizePath maps to its real path. */
    private static final String[] PRIMARY_ALIASES = {
            "/sdcard", "/mnt/sdcard", "/storage/sdcard0", "/storage/self/primary", "/mnt/user/0/primary"};

    // ----------------- names and parents -----------------

    /**
     * Last segment of a path, ignoring a trailing slash: "/a/b.txt" and "/a/b.txt/" give "b.txt",
     * "smb://host/" gives "host". "/" and a bare "scheme://" are returned as they are; null gives
     * null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String p = trimEndSlash(path);
        int start = schemeEnd(p);
        if (p.equals("/") || p.length() <= start) {
            return path;
        }
        int slash = p.lastIndexOf('/');
        if (slash < start) {
            return p.substring(start);
        }
        return p.substring(slash + 1);
    }

    /** Same as getFileName: the last segment with its extension. */
    public static String getBaseName(String path) {
        return getFileName(path);
    }

    /** Same as getFileName. */
    public static String getNameFromPath(String path) {
        return getFileName(path);
    }

    /**
     * Parent without a trailing slash, except the root: "/a/b" and "/a/b/" give "/a", "/a" gives
     * "/", "smb://host/share" gives "smb://host" and "smb://host" gives "smb://". The root "/", a
     * bare "scheme://" and null give null.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        String p = trimEndSlash(path);
        int start = schemeEnd(p);
        if (p.equals("/") || p.length() <= start) {
            return null;
        }
        int slash = p.lastIndexOf('/');
        if (slash < start) {
            // "smb://host": the parent is the scheme root
            return p.substring(0, start);
        }
        if (slash == 0) {
            return "/";
        }
        return p.substring(0, slash);
    }

    // ----------------- comparing and rewriting -----------------

    /**
     * True when both name the same place: trailing and doubled slashes do not count, nor does the
     * case of the scheme. Two nulls are the same; one null is not.
     */
    public static boolean isSamePath(String path1, String path2) {
        if (path1 == null || path2 == null) {
            return path1 == path2;
        }
        return comparable(path1).equals(comparable(path2));
    }

    /**
     * Cleans a path: doubled slashes collapsed, "." and ".." resolved, and the other spellings of
     * the primary storage ("/sdcard", "/mnt/sdcard", ...) replaced by its real path. A trailing
     * slash is kept. URLs only get their path part cleaned.
     */
    public static String normalizePath(String path) {
        if (path == null || path.length() == 0) {
            return path;
        }
        int start = schemeEnd(path);
        String head = path.substring(0, start);
        String rest = path.substring(start);
        boolean endSlash = rest.endsWith("/") && rest.length() > 1;
        boolean absolute = rest.startsWith("/");
        List<String> parts = new ArrayList<String>();
        for (String s : rest.split("/")) {
            if (s.length() == 0 || s.equals(".")) {
                continue;
            }
            if (s.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
                continue;
            }
            parts.add(s);
        }
        StringBuilder sb = new StringBuilder(head);
        if (absolute) {
            sb.append('/');
        }
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(parts.get(i));
        }
        if (endSlash && parts.size() > 0) {
            sb.append('/');
        }
        String result = sb.toString();
        if (start == 0 && absolute) {
            String primary = getPrimaryStoragePath();
            for (String alias : PRIMARY_ALIASES) {
                if (!alias.equals(primary) && isUnder(result, alias)) {
                    result = primary + result.substring(alias.length());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The real path of a local path, with links resolved; when that cannot be read the cleaned
     * path of normalizePath. Other paths come back cleaned only.
     */
    public static String resolvePath(String path) {
        if (path == null) {
            return null;
        }
        String normal = normalizePath(path);
        if (!isLocalPath(normal)) {
            return normal;
        }
        try {
            String real = new File(normal).getCanonicalPath();
            if (normal.endsWith("/") && !real.endsWith("/")) {
                real = real + "/";
            }
            return real;
        } catch (Exception e) {
            return normal;
        }
    }

    /**
     * The path as shown to the user: the password of a URL is hidden ("smb://u:p@host/a" shows
     * "smb://u@host/a") and a trailing slash is dropped except for a root. Null gives "".
     */
    public static String formatPath(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        int start = schemeEnd(p);
        if (start > 0) {
            int end = p.indexOf('/', start);
            String authority = end < 0 ? p.substring(start) : p.substring(start, end);
            int at = authority.lastIndexOf('@');
            int colon = authority.indexOf(':');
            if (at > 0 && colon >= 0 && colon < at) {
                p = p.substring(0, start) + authority.substring(0, colon) + authority.substring(at)
                        + (end < 0 ? "" : p.substring(end));
            }
        }
        return trimEndSlash(p);
    }

    /** Same as formatPath: the path as shown to the user; the home page shows as its name. */
    public static String getDisplayPath(String path) {
        return isHomePath(path) ? FexApplication.getInstance().getString(R.string.location_home_page)
                : formatPath(path);
    }

    // ----------------- kinds of paths -----------------

    /** An absolute path of the local file system. */
    public static boolean isLocalPath(String path) {
        return path != null && path.startsWith("/");
    }

    /** A file that has to be copied to local storage before it can be sent to another device. */
    public static boolean needsLocalCopy(String path) {
        return !isLocalPath(path);
    }

    /** A LAN, server, net disk or cloud drive path. */
    public static boolean isRemotePath(String path) {
        String scheme = getScheme(path);
        return scheme != null && (NETWORK_SCHEMES.contains(scheme) || isNetDiskPath(path) || isCloudDrivePath(path));
    }

    /** A LAN or server place ("smb://", "ftp://", "webdav://", "bt://", ...). */
    public static boolean isNetworkPath(String path) {
        String scheme = getScheme(path);
        return scheme != null && NETWORK_SCHEMES.contains(scheme);
    }

    /** A cloud place: a cloud drive or a net disk. */
    public static boolean isCloudPath(String path) {
        return isCloudDrivePath(path) || isNetDiskPath(path);
    }

    /** The send/receive page's root "filesend://", or null, the parent of that root. */
    public static boolean isFileSendRoot(String path) {
        return path == null || isSamePath(path, "filesend://");
    }

    /** A place inside an archive ("archive:///sdcard/a.zip/dir"). */
    public static boolean isArchivePath(String path) {
        return path != null && path.toLowerCase(Locale.US).startsWith(ARCHIVE_PREFIX);
    }

    /**
     * The archive's own file of an archive page's path ("archive://", the file, then '*' and the
     * entry's path inside it when not at the root): "/sdcard/a.zip" for all places in it.
     */
    public static String getArchiveFilePath(String path) {
        if (path == null) {
            return null;
        }
        String root = getArchiveRoot(path);
        return isArchivePath(root) ? root.substring(ARCHIVE_PREFIX.length()) : root;
    }

    /** The archive's root of an archive page path, up to the '*' that starts the entry's path. */
    public static String getArchiveRoot(String path) {
        int star = path.indexOf('*');
        return star < 0 ? path : path.substring(0, star);
    }

    /** The archive's root itself: no entry's path after it, or "/". */
    public static boolean isArchiveRoot(String path) {
        return "/".equals(getEntryPath(path));
    }

    /** The entry's path inside the archive ("/dir"), "/" for the archive's root. */
    public static String getEntryPath(String path) {
        int star = path.indexOf('*');
        String entry = star < 0 ? "" : path.substring(star + 1);
        return entry.length() == 0 ? "/" : entry;
    }

    /** A path in the app's own storage (its data folder or its folder on external storage). */
    public static boolean isPrivatePath(String path) {
        Context context = FexApplication.getInstance();
        File external = context.getExternalFilesDir(null);
        return isSubPath(context.getApplicationInfo().dataDir, path)
                || external != null && isSubPath(external.getParent(), path);
    }

    /** The recent-file log page ("log://"), the "lp" of the usage reports. */
    public static boolean isLpPath(String path) {
        return path != null && path.toLowerCase(Locale.US).startsWith(LOG_PAGE_PREFIX);
    }

    /**
     * A path of no local folder: an app page ("#home_page#", "log://", "pic://"), an archive or a
     * remote place. Such paths are kept as written and are not read or written as plain files.
     */
    public static boolean isSpecialPath(String path) {
        return path != null && !isLocalPath(path);
    }

    /** A local path on a removable SD card; same as isExternalStorage. */
    public static boolean isSdCardPath(String path) {
        return isExternalStorage(path);
    }

    /**
     * Whether files can be written into the place of a path: locally the nearest folder that
     * exists on the way up must be writable; LAN, server, net disk, cloud and USB places take
     * writes (the server answers for itself); app pages and archives do not.
     */
    public static boolean isWritablePath(String path) {
        if (path == null) {
            return false;
        }
        if (isLocalPath(path)) {
            File f = new File(path);
            while (f != null && !f.exists()) {
                f = f.getParentFile();
            }
            return f != null && f.canWrite();
        }
        return isRemotePath(path) || isUsbPath(path);
    }

    /**
     * A local place the app may not write into: outside every storage root (system folders such
     * as "/system" or "/data") unless root mode is on, or the apps' private folders "Android/data"
     * and "Android/obb" of a storage, which the system closes to other apps from Android 11 on.
     * Other paths are not restricted.
     */
    public static boolean isRestrictedPath(String path) {
        if (!isLocalPath(path)) {
            return false;
        }
        String root = getRootPath(path);
        if (root == null) {
            return !AppSettings.getInstance().isRootEnabled();
        }
        if (Build.VERSION.SDK_INT < 30) {
            return false;
        }
        String rest = trimEndSlash(normalizePath(path)).substring(root.length()).toLowerCase(Locale.US);
        return isUnder(rest, "/android/data") || isUnder(rest, "/android/obb");
    }

    /**
     * Whether files taken from a restricted place (see isRestrictedPath) may be pasted into dest:
     * only into an open folder of a storage, where the copy is a plain file the user can reach.
     */
    public static boolean allowsRestrictedSource(String dest) {
        return getRootPath(dest) != null && !isRestrictedPath(dest);
    }

    public static boolean isPcsPath(String path) {
        return path != null && path.toLowerCase(Locale.US).startsWith(PCS_PREFIX);
    }

    /** The PCS disk or a generic "net://" disk. */
    public static boolean isNetDiskPath(String path) {
        return isPcsPath(path) || (path != null && path.toLowerCase(Locale.US).startsWith(NET_DISK_PREFIX));
    }

    /** A cloud drive such as "gdrive://" or "dropbox://". */
    public static boolean isCloudDrivePath(String path) {
        String scheme = getScheme(path);
        return scheme != null && CLOUD_SCHEMES.contains(scheme);
    }

    /** Root of the PCS net disk; its folders hang below it ("pcs://netdisk/files/"). */
    public static String getPcsRootPath() {
        return PCS_PREFIX + "netdisk";
    }

    /** A USB device read through the app's own USB file system ("usb://..."). */
    public static boolean isUsbPath(String path) {
        return path != null && path.toLowerCase(Locale.US).startsWith(USB_PREFIX);
    }

    /**
     * A local path on a USB stick mounted by the system, told by the mount folder's name
     * ("/storage/usbotg", "/mnt/usb_storage", "/storage/UsbDriveA", ...).
     */
    public static boolean isUsbMountPath(String path) {
        if (!isLocalPath(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        if (!lower.startsWith("/storage/") && !lower.startsWith("/mnt/")) {
            return false;
        }
        String[] parts = lower.split("/");
        for (int i = 2; i < parts.length && i < 4; i++) {
            if (parts[i].contains("usb") || parts[i].contains("otg") || parts[i].startsWith("udisk")) {
                return true;
            }
        }
        return false;
    }

    /** A USB device, read either by the app ("usb://") or mounted by the system. */
    public static boolean isOtgPath(String path) {
        return isUsbPath(path) || isUsbMountPath(path);
    }

    /**
     * A local path on storage that can be taken out: any storage root but the primary, or the
     * primary itself when the system says it is removable.
     */
    public static boolean isRemovablePath(String path) {
        String root = getRootPath(path);
        if (root == null) {
            return false;
        }
        if (!root.equals(getPrimaryStoragePath())) {
            return true;
        }
        try {
            return Environment.isExternalStorageRemovable();
        } catch (Exception e) {
            return false;
        }
    }

    /** A local path on storage other than the internal (primary) one. */
    public static boolean isExternalStorage(String path) {
        String root = getRootPath(path);
        return root != null && !root.equals(getPrimaryStoragePath());
    }

    /**
     * A path whose parent means nothing to list: "/", a storage root, a bare "scheme://" or a
     * server root "scheme://host".
     */
    public static boolean isRootPath(String path) {
        if (path == null) {
            return false;
        }
        String p = trimEndSlash(path);
        if (p.equals("/")) {
            return true;
        }
        int start = schemeEnd(p);
        if (start > 0) {
            return p.indexOf('/', start) < 0;
        }
        for (String root : getStoragePaths()) {
            if (root.equals(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A local path that MediaStore indexes: under a storage root, with no hidden folder or file
     * (name starting with ".") on the way.
     */
    public static boolean isMediaPath(String path) {
        String root = getRootPath(path);
        if (root == null) {
            return false;
        }
        for (String part : trimEndSlash(normalizePath(path)).substring(root.length()).split("/")) {
            if (part.startsWith(".")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The path of a place in a cloud drive account: "net://<type>/<account>" followed by path;
     * the account's root ("/") is "net://googledrive/me@example.com". The account is the one the
     * sign-in gave (url); user is the name it is known by and is not part of the path.
     */
    public static String buildNetDiskPath(String type, String url, String user, String path) {
        String base = NET_DISK_PREFIX + type + "/" + url;
        return path == null || "/".equals(path) ? base : base + (path.startsWith("/") ? path : "/" + path);
    }

    /** A path that names something: not null, not empty. */
    public static boolean isPathValid(String path) {
        return path != null && path.trim().length() > 0;
    }

    /** The recycle bin's folder or a path inside it. */
    public static boolean isRecycleBinPath(String path) {
        return app.analysis.RecycleBinHelper.isInBin(path);
    }

    /** An item inside the recycle bin (not the bin itself). */
    public static boolean isRecycleItemPath(String path) {
        return isRecycleBinPath(path) && !isSamePath(path, app.analysis.RecycleBinHelper.getRootPath());
    }

    /**
     * The files in the folder whose MIME type matches mimeType ("text/plain", or "text/*" for a
     * whole kind); null when the folder cannot be listed.
     */
    public static String[] listPaths(String path, String mimeType) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        List<String> paths = new ArrayList<String>();
        String kind = mimeType.endsWith("/*") ? mimeType.substring(0, mimeType.length() - 1) : null;
        for (File file : files) {
            String mime = FileTypeUtils.getMimeType(file.getName());
            if (file.isFile() && (kind != null ? mime.startsWith(kind) : mime.equals(mimeType))) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths.toArray(new String[0]);
    }

    /** Every one of the files exists. */
    public static boolean checkPaths(String[] paths) {
        for (String path : paths) {
            if (!new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    /** The file a file:// or a media content:// URI stands for; null for any other. */
    public static String getPathFromUri(android.net.Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        android.database.Cursor cursor = null;
        try {
            cursor = FexApplication.getInstance().getContentResolver().query(uri,
                    new String[]{android.provider.MediaStore.MediaColumns.DATA}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The app may write the file on the SD card, or make it in its folder. */
    public static boolean canWriteSdCard(String path) {
        File file = new File(path);
        return file.exists() ? file.canWrite() : file.getParentFile() != null && file.getParentFile().canWrite();
    }

    /** A path with a hidden folder or file (name starting with ".") on the way. */
    public static boolean isHiddenPath(String path) {
        if (path == null) {
            return false;
        }
        for (String part : trimEndSlash(path).split("/")) {
            if (part.startsWith(".")) {
                return true;
            }
        }
        return false;
    }

    /** A file (not a folder path) that MediaStore indexes, see isMediaPath. */
    public static boolean isMediaFile(String path) {
        return path != null && !path.endsWith("/") && isMediaPath(path);
    }

    // ----------------- storage analysis -----------------

    /** The analysis of all storages together: the local file system as a whole. */
    private static final String ANALYSIS_ALL = "file://";

    private static boolean hasScheme(String path, String scheme) {
        return path != null && path.toLowerCase(Locale.US).startsWith(scheme);
    }

    /** The app analysis, "app://" (with the apps' kind after it, as "app://user"). */
    public static boolean isAppPath(String path) {
        return hasScheme(path, "app://");
    }

    /** Where browsing starts: the primary storage. */
    public static String getDefaultPath() {
        return getPrimaryStoragePath();
    }

    /** A folder a backup can't take: one not on this phone's storage. */
    public static boolean isExcluded(String path) {
        return !isLocalPath(path);
    }

    /** A folder that a folder chooser can't list: one not on this phone's storage. */
    public static boolean isUnsupported(String path) {
        return path != null && !isLocalPath(path);
    }

    /**
     * The app page's lists, "app://" and a kind: "user" the apps the user installed (also listed by
     * "app://" itself, isUserPackage), "system" the system's, "update" those with an update; "game"
     * and "media" are other categories.
     */
    public static boolean isUserApp(String path) {
        return isAppKind(path, "user");
    }

    public static boolean isUserPackage(String path) {
        return isAppKind(path, "");
    }

    public static boolean isSystemApp(String path) {
        return isAppKind(path, "system");
    }

    public static boolean isAppUpdate(String path) {
        return isAppKind(path, "update");
    }

    public static boolean isGameApp(String path) {
        return isAppKind(path, "game");
    }

    public static boolean isMediaApp(String path) {
        return isAppKind(path, "media");
    }

    /** An app list of a named kind. */
    public static boolean isCategorizedApp(String path) {
        return isAppPath(path) && !isUserPackage(path);
    }

    private static boolean isAppKind(String path, String kind) {
        return isAppPath(path) && trimEndSlash(path.substring("app://".length())).equalsIgnoreCase(kind);
    }

    /** The picture library, "pic://". */
    public static boolean isPicturePath(String path) {
        return hasScheme(path, "pic://");
    }

    /** The picture albums, "gallery://". */
    public static boolean isGalleryPath(String path) {
        return hasScheme(path, "gallery://");
    }

    public static boolean isVideoPath(String path) {
        return hasScheme(path, "video://");
    }

    public static boolean isMusicPath(String path) {
        return hasScheme(path, "music://");
    }

    /** The document library, "book://". */
    public static boolean isBookPath(String path) {
        return hasScheme(path, "book://");
    }

    public static boolean isApkPath(String path) {
        return hasScheme(path, "apk://");
    }

    /** The archive library, "cmpn://". */
    public static boolean isCompressedPath(String path) {
        return hasScheme(path, "cmpn://");
    }

    /** The files the app has encrypted, "encrypt://". */
    public static boolean isEncryptedPath(String path) {
        return hasScheme(path, "encrypt://");
    }

    /** A library of one kind of file: pictures, albums, video, music, documents or APKs. */
    public static boolean isLibraryPath(String path) {
        return isPicturePath(path) || isGalleryPath(path) || isVideoPath(path) || isMusicPath(path)
                || isBookPath(path) || isApkPath(path);
    }

    /** All storages at once, "file://". */
    public static boolean isAllStoragePath(String path) {
        return path != null && trimEndSlash(path).equalsIgnoreCase(ANALYSIS_ALL);
    }

    /**
     * A place the analysis answers from the file index as a whole, a library; the storages and
     * their folders are scanned instead.
     */
    public static boolean isDiskRoot(String path) {
        return isLibraryPath(path);
    }

    /** A place the file index holds: a local path, a "file://" path, a library or all storages. */
    public static boolean isSupportedPath(String path) {
        return isLocalPath(path) || hasScheme(path, "file://") || isLibraryPath(path) || isAllStoragePath(path);
    }

    /** "file:///a/b" gives "/a/b"; other paths are kept. */
    public static String toLocalPath(String path) {
        if (hasScheme(path, "file://")) {
            String local = path.substring("file://".length());
            return local.isEmpty() ? "/" : local;
        }
        return path;
    }

    /** The photo library seen as files, "pic://" or an album of it, see isPictureRootPath. */
    public static boolean isImagePath(String path) {
        return isPicturePath(path) || isGalleryPath(path);
    }

    /** The picture library's root, "pic://". */
    public static boolean isPictureRootPath(String path) {
        return path != null && trimEndSlash(path).equalsIgnoreCase("pic://");
    }

    /** A picture album, "gallery://..." below the albums' root. */
    public static boolean isPictureAlbumPath(String path) {
        return isGalleryPath(path) && trimEndSlash(path).length() > "gallery://".length();
    }

    /** Same as isBookPath. */
    public static boolean isDocumentPath(String path) {
        return isBookPath(path);
    }

    /** Same as isAllStoragePath. */
    public static boolean isAnalysisAllPath(String path) {
        return isAllStoragePath(path);
    }

    /** A storage root or a path below one. */
    public static boolean isSdcardPath(String path) {
        return getRootPath(path) != null;
    }

    /** A storage root itself. */
    public static boolean isSdcardRootPath(String path) {
        return isLocalPath(path) && getStoragePaths().contains(trimEndSlash(normalizePath(path)));
    }

    /** A local folder, where the address bar's "New" makes a file or folder. */
    public static boolean isNewItemPath(String path) {
        return isLocalPath(path);
    }

    /** The storage roots, see getStoragePaths. */
    public static List<String> getStorageRoots() {
        return getStoragePaths();
    }

    /** The name of a storage root: its last segment. */
    public static String getStorageName(String root) {
        return getFileName(root);
    }

    /** A storage root that is mounted now. */
    public static boolean isMountedStorage(String root) {
        return root != null && getStoragePaths().contains(trimEndSlash(root)) && new File(root).isDirectory();
    }

    /** The internal (primary) storage root. */
    public static boolean isInternalStorage(Context context, String root) {
        return root != null && trimEndSlash(root).equals(getPrimaryStoragePath());
    }

    /** A local path on removable storage, whose folders the app may write only with the user's grant. */
    public static boolean needsWritePermission(String path) {
        return isRemovablePath(path) && !isWritablePath(path);
    }

    public static boolean isBluetoothPath(String path) {
        return hasScheme(path, "bt://");
    }

    public static boolean isHttpPath(String path) {
        return hasScheme(path, "http://") || hasScheme(path, "https://");
    }

    public static boolean isFlashAirPath(String path) {
        return hasScheme(path, "flashair://");
    }

    /** The DLNA device and media-server pages, "dlna_device://". */
    public static boolean isDlnaPath(String path) {
        return hasScheme(path, "dlna_device://");
    }

    public static boolean isMediaServerPath(String path) {
        return hasScheme(path, "mediaserver://");
    }

    public static boolean isAppManagerPath(String path) {
        return hasScheme(path, "appfolder://") || isAppPath(path);
    }

    public static boolean isCleanerPath(String path) {
        return hasScheme(path, "clean://");
    }

    public static boolean isLogPath(String path) {
        return hasScheme(path, LOG_PAGE_PREFIX);
    }

    /** The home page's window ("#home_page#"). */
    public static boolean isHomePath(String path) {
        return "#home_page#".equals(path);
    }

    public static boolean isSearchPath(String path) {
        return hasScheme(path, "search://");
    }

    public static boolean isDownloadPath(String path) {
        return hasScheme(path, "download://");
    }

    public static boolean isNewsPath(String path) {
        return hasScheme(path, "news://");
    }

    public static boolean isRemoteDevicePath(String path) {
        return hasScheme(path, "remote://");
    }

    public static boolean isContentUriPath(String path) {
        return hasScheme(path, "content://");
    }

    /** An entry inside an archive: a path below "archive://" and the archive's own path. */
    public static boolean isZipEntryPath(String path) {
        return isArchivePath(path) && trimEndSlash(path).length() > ARCHIVE_PREFIX.length();
    }

    /** Same as canonicalPath. */
    public static String getRealPath(String path) {
        return canonicalPath(path);
    }

    /** The path with links resolved, as the file system sees it; the cleaned path when that fails. */
    public static String canonicalPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (java.io.IOException e) {
            return normalizePath(path);
        }
    }

    /** Whether file is dir itself or lies below it. */
    public static boolean isSubPath(String dir, String file) {
        if (dir == null || file == null) {
            return false;
        }
        return isUnder(trimEndSlash(normalizePath(file)), trimEndSlash(normalizePath(dir)));
    }

    /** Same as isSubPath: whether path is the rule's folder itself or lies below it. */
    public static boolean matchPath(String rule, String path) {
        return isSubPath(rule, path);
    }

    /** A path whose storage reports block counts, so copy sizes can be counted in blocks. */
    public static boolean hasBlockSize(String path) {
        return isLocalPath(path);
    }

    /**
     * True for a path naming a file: a local path checks the disk, any other path counts as a file
     * unless it ends with "/".
     */
    public static boolean isFile(String path) {
        if (path == null) {
            return false;
        }
        if (isLocalPath(path)) {
            return new File(path).isFile();
        }
        return !path.endsWith("/");
    }

    // ----------------- storages -----------------

    /** The path with a "/" at its end, as folder paths are written. */
    public static String toFolderPath(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /** The shared music folder, where the music library view starts. */
    public static String getMusicPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    }

    /** The primary (internal) shared storage, e.g. "/storage/emulated/0". */
    public static String getPrimaryStoragePath() {
        return trimEndSlash(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Mounted storage roots, primary first, as a new list the caller may change. Secondary roots
     * are the volumes the app has a files folder on, cut before "/Android/data/".
     */
    public static List<String> getStoragePaths() {
        List<String> paths = new ArrayList<String>();
        paths.add(getPrimaryStoragePath());
        try {
            Context context = FexApplication.getInstance();
            if (context != null && Build.VERSION.SDK_INT >= 19) {
                File[] dirs = context.getExternalFilesDirs(null);
                if (dirs != null) {
                    for (File dir : dirs) {
                        if (dir == null) {
                            continue;
                        }
                        String p = dir.getAbsolutePath();
                        int cut = p.indexOf("/Android/data/");
                        if (cut > 0) {
                            p = p.substring(0, cut);
                        }
                        if (!paths.contains(p)) {
                            paths.add(p);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // no context yet: the primary storage only
        }
        return paths;
    }

    /** The storage roots as an array, see getStoragePaths. */
    public static String[] getSdcardPaths() {
        List<String> paths = getStoragePaths();
        return paths.toArray(new String[paths.size()]);
    }

    /** The storage roots, see getStoragePaths. */
    public static List<String> getRootPaths() {
        return getStoragePaths();
    }

    /** The primary storage root. */
    public static String getRootPath() {
        return getPrimaryStoragePath();
    }

    /**
     * The storage root that holds a local path (the longest that matches), or null when the path is
     * on none.
     */
    public static String getRootPath(String path) {
        if (!isLocalPath(path)) {
            return null;
        }
        String p = normalizePath(path);
        String best = null;
        for (String root : getStoragePaths()) {
            if (isUnder(p, root) && (best == null || root.length() > best.length())) {
                best = root;
            }
        }
        return best;
    }

    /**
     * Space of the storage a local path is on: {total blocks, free blocks, block size}; null when
     * the path is not local or its storage cannot be read.
     */
    public static long[] getStorageInfo(String path) {
        if (!isLocalPath(path)) {
            return null;
        }
        File f = new File(path);
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        if (f == null) {
            return null;
        }
        try {
            StatFs stat = new StatFs(f.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= 18) {
                return new long[]{stat.getBlockCountLong(), stat.getAvailableBlocksLong(), stat.getBlockSizeLong()};
            }
            return new long[]{stat.getBlockCount(), stat.getAvailableBlocks(), stat.getBlockSize()};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Short name of the kind of place a path is, for reports: "internal", "sdcard", "usb", the
     * scheme of a URL ("smb", "gdrive", ...), "local" for other local paths, "" for null.
     */
    public static String getPathLabel(String path) {
        if (path == null) {
            return "";
        }
        if (isOtgPath(path)) {
            return "usb";
        }
        String scheme = getScheme(path);
        if (scheme != null) {
            return scheme;
        }
        String root = getRootPath(path);
        if (root == null) {
            return "local";
        }
        return root.equals(getPrimaryStoragePath()) ? "internal" : "sdcard";
    }

    // ----------------- servers and credentials -----------------
    // A server path is "scheme://[domain;]user:password@host[:port]/path"; each credential is
    // URL-encoded in the path (encodeCredential) and read back decoded.

    public static boolean isSmbPath(String path) {
        return "smb".equals(getScheme(path));
    }

    public static boolean isFtpPath(String path) {
        return "ftp".equals(getScheme(path));
    }

    public static boolean isFtpsPath(String path) {
        return "ftps".equals(getScheme(path));
    }

    public static boolean isSftpPath(String path) {
        return "sftp".equals(getScheme(path));
    }

    public static boolean isWebdavPath(String path) {
        return "webdav".equals(getScheme(path));
    }

    public static boolean isWebdavsPath(String path) {
        return "webdavs".equals(getScheme(path));
    }

    public static boolean isAdbPath(String path) {
        return "adb".equals(getScheme(path));
    }

    /** The credentials as written in the path, or null when it has none. */
    private static String getUserInfo(String path) {
        if (path == null) {
            return null;
        }
        int start = schemeEnd(path);
        int end = path.indexOf('/', start);
        String authority = end < 0 ? path.substring(start) : path.substring(start, end);
        int at = authority.lastIndexOf('@');
        return at < 0 ? null : authority.substring(0, at);
    }

    /** The user of the path, decoded, without the domain; null when the path has none. */
    public static String getUsername(String path) {
        String info = getUserInfo(path);
        if (info == null) {
            return null;
        }
        int colon = info.indexOf(':');
        String user = colon < 0 ? info : info.substring(0, colon);
        return decodePath(user.substring(user.indexOf(';') + 1));
    }

    /** The password of the path, decoded; null when the path has none. */
    public static String getPassword(String path) {
        String info = getUserInfo(path);
        int colon = info == null ? -1 : info.indexOf(':');
        return colon < 0 ? null : decodePath(info.substring(colon + 1));
    }

    /** The domain written before ";" in the credentials, decoded; null when there is none. */
    public static String getDomain(String path) {
        String info = getUserInfo(path);
        int colon = info == null ? -1 : info.indexOf(':');
        String user = colon < 0 ? info : info.substring(0, colon);
        int semicolon = user == null ? -1 : user.indexOf(';');
        return semicolon < 0 ? null : decodePath(user.substring(0, semicolon));
    }

    /** "host" or "host:port" of a server path; null for a plain path. */
    public static String getHost(String path) {
        if (path == null || schemeEnd(path) == 0) {
            return null;
        }
        String info = getUserInfo(path);
        int start = schemeEnd(path) + (info == null ? 0 : info.length() + 1);
        int end = path.indexOf('/', start);
        return end < 0 ? path.substring(start) : path.substring(start, end);
    }

    /** The path with its credentials taken out. */
    public static String removeCredentials(String path) {
        String info = getUserInfo(path);
        if (info == null) {
            return path;
        }
        int start = schemeEnd(path);
        return path.substring(0, start) + path.substring(start + info.length() + 1);
    }

    /** Where credentials go in the path: just after "scheme://". */
    public static int getCredentialInsertPosition(String path) {
        return schemeEnd(path);
    }

    /** "scheme://host[:port]/", the server's root without credentials. */
    public static String getServerPath(String path) {
        if (path == null || schemeEnd(path) == 0) {
            return path;
        }
        return path.substring(0, schemeEnd(path)) + getHost(path) + "/";
    }

    /** The path with the (already encoded) user and password put in after "scheme://". */
    public static String buildPathWithCredentials(String path, String username, String password) {
        String plain = removeCredentials(path);
        int start = schemeEnd(plain);
        return plain.substring(0, start) + username + (password == null ? "" : ":" + password) + "@"
                + plain.substring(start);
    }

    /** A user, password or domain in the form it takes in a path; null gives "". */
    public static String encodeCredential(String value) {
        if (value == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Same as encodeCredential. */
    public static String encodePassword(String password) {
        return encodeCredential(password);
    }

    /** Whether a path holds %-escapes ("a%20b.txt"), as server addresses keep them. */
    public static boolean isEncodedPath(String path) {
        return path != null && path.matches("(?s).*%[0-9a-fA-F]{2}.*");
    }

    /** A %-escaped path or user name as the user reads it. */
    public static String decodePath(String value) {
        try {
            return java.net.URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    // ----------------- helpers -----------------

    /** Lower-cased scheme of "scheme://...", or null for a plain path. */
    private static String getScheme(String path) {
        if (path == null) {
            return null;
        }
        int index = path.indexOf("://");
        if (index <= 0) {
            return null;
        }
        return path.substring(0, index).toLowerCase(Locale.US);
    }

    /** Index just after "scheme://", or 0 for a plain path. */
    private static int schemeEnd(String path) {
        int index = path.indexOf("://");
        return index > 0 ? index + 3 : 0;
    }

    /** Drops trailing slashes, keeping "/" and "scheme://" whole. */
    private static String trimEndSlash(String path) {
        int min = Math.max(schemeEnd(path), 1);
        int end = path.length();
        while (end > min && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(0, end);
    }

    /** Form used for comparing: cleaned, no trailing slash, lower-case scheme. */
    private static String comparable(String path) {
        String p = trimEndSlash(normalizePath(path));
        int start = schemeEnd(p);
        if (start > 0) {
            p = p.substring(0, start).toLowerCase(Locale.US) + p.substring(start);
        }
        return p;
    }

    /** True when path is dir itself or lies below it. */
    private static boolean isUnder(String path, String dir) {
        return path.equals(dir) || path.startsWith(dir.endsWith("/") ? dir : dir + "/");
    }

    // ----------------- category places and the address bar (ui) -----------------

    /** The pictures category, as pictures or as albums. */
    public static boolean isPhotoPath(String path) {
        return isPicturePath(path) || isGalleryPath(path);
    }

    /** Local folders, whose view choices are counted. */
    public static boolean isTrackedPath(String path) {
        return isLocalPath(path);
    }

    /** Albums can only be sorted by name and date. */
    public static boolean isLimitedSortPath(String path) {
        return isGalleryPath(path);
    }

    /** An http or https address. */
    public static boolean isWebPath(String path) {
        String lower = path == null ? "" : path.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** The LAN place itself ("smb://"), which lists the servers. */
    public static boolean isSmbRootPath(String path) {
        return isSmbPath(path) && path.substring("smb://".length()).replace("/", "").length() == 0;
    }

    public static String getSmbDomain(String path) {
        return getDomain(path);
    }

    /** The address without its credentials: "smb://u:p@host/a/" gives "smb://host/a/". */
    public static String getPathWithoutCredentials(String path) {
        return removeCredentials(path);
    }

    /**
     * What follows the first depth parts after the scheme: "smb://host/share/a/" with depth 1
     * gives "/share/a/".
     */
    public static String getRemainingPath(String path, int depth) {
        int start = path.indexOf("://");
        int index = start < 0 ? 0 : start + 3;
        for (int i = 0; i < depth; i++) {
            index = path.indexOf('/', index + (i == 0 ? 0 : 1));
            if (index < 0) {
                return "";
            }
        }
        return path.substring(index);
    }

    /** A package file, which shows its app's icon rather than a folder's or a type's. */
    public static boolean hasCustomIcon(String path) {
        return FileTypeUtils.isApkFile(path);
    }

    /** A folder pinned to the top of the listings (the sticky folders). */
    public static boolean isSpecialFolder(String path) {
        return com.pelvorix.fs.FileSystemManager.getInstance().isStickyFolder(trimEndSlash(path));
    }

    /**
     * The path inside an archive or on a server, without its leading "/" ("dir/a.txt" of
     * "smb://host/dir/a.txt"); null for a path of no such file system.
     */
    public static String getPathInFileSystem(String path) {
        if (isArchivePath(path)) {
            return getEntryPath(path).substring(1);
        }
        if (!isRemotePath(path)) {
            return null;
        }
        String rest = getPathWithoutCredentials(path).substring(schemeEnd(path));
        int slash = rest.indexOf('/');
        return slash < 0 ? "" : rest.substring(slash + 1);
    }

    /** The title of the file system of getPathInFileSystem: the archive's name or the server's host. */
    public static String getFileSystemTitle(String path) {
        if (isArchivePath(path)) {
            return getFileName(getArchiveFilePath(path));
        }
        String host = getDisplayName(path);
        int slash = host.indexOf('/');
        return slash < 0 ? host : host.substring(0, slash);
    }

    /** How a server address is shown: its host and path, without scheme or credentials. */
    public static String getDisplayName(String path) {
        String rest = getPathWithoutCredentials(path);
        int start = rest.indexOf("://");
        rest = trimEndSlash(start < 0 ? rest : rest.substring(start + 3));
        return rest.length() == 0 ? path : rest;
    }

    /** The name of the last path part without its extension: "/a/b.txt" gives "b". */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(trimEndSlash(path));
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension of the last path part with its dot (".txt"), or null when it has none. */
    public static String getExtension(String path) {
        String name = getFileName(trimEndSlash(path));
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : null;
    }

    /** The extension of the last path part without its dot, "" when it has none. */
    public static String getFileExtension(String path) {
        String ext = getExtension(path);
        return ext == null ? "" : ext.substring(1);
    }

    /** A place inside an archive of a kind that is read but not written (rar). */
    public static boolean isReadOnlyPath(String path) {
        return isArchivePath(path) && path.toLowerCase(Locale.US).contains(".rar");
    }

    /**
     * The http address at which a TV or cast device on the network can fetch the local file at
     * path, served by StreamServer; null when the server cannot start. With encode the path is
     * escaped in the address (as a URL needs it when it holds spaces or other signs).
     */
    public static String getStreamUrl(String path, boolean encode) {
        try {
            String host = WifiHelper.getLocalIpAddress();
            return StreamServer.getInstance().share(host != null ? host : "127.0.0.1", path, encode);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** A path whose reads take an end offset that is the last byte wanted (HTTP ranges). */
    public static boolean isEndOffsetPath(String path) {
        return isHttpPath(path);
    }

    /** A path whose reads take an end offset one past the last byte wanted (net disk ranges). */
    public static boolean isExclusiveEndOffsetPath(String path) {
        return isNetDiskPath(path);
    }

    /** Same as isRestrictedPath(String), for a file. */
    public static boolean isRestrictedPath(Context context, File file) {
        return isRestrictedPath(file.getPath());
    }

    private static volatile boolean remounted;

    /** Set once mounts were remounted with other modes, so that listings are read again. */
    public static void setRemounted(boolean value) {
        remounted = value;
    }

    /** A path the app writes only with the user's grant (same as needsWritePermission). */
    public static boolean isWriteRestricted(String path) {
        return needsWritePermission(path);
    }

    // ----------------- media -----------------

    /** A name that can stand in a file name: "/a b?" gives "%2Fa%20b%3F". */
    public static String encodeFileName(String name) {
        return android.net.Uri.encode(name);
    }

    /**
     * The name of the temporary folder for a file's extracted entries: its name with every
     * character other than a letter or digit made '_' ("a.zip" gives "a_zip"), so that it never
     * equals the file's own name beside it.
     */
    public static String toCacheName(String name) {
        return name.replaceAll("[^A-Za-z0-9]", "_");
    }
}
