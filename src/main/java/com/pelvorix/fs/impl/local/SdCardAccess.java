/*
 * Maps ordinary storage paths to Storage Access Framework document URIs and performs create,
 * delete, rename and write through them. refreshVolumes fills the shared static volumes list with
 * each mounted volume's path and volume id. getDocumentUri matches a path against that list, looks
 * for a persisted tree grant that covers it, and otherwise asks the current Task for a user
 * decision, checks the returned tree and persists it. The other operations resolve their URIs
 * through getDocumentUri, and creation resolves the parent's URI first.
 */
package com.pelvorix.fs.impl.local;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.TaskDialogController;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;

import app.analysis.CopyTask;
import app.analysis.DecisionListener;
import app.analysis.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage Access Framework helper: accesses files on storage volumes
 * through document trees granted by the user.
 *
 * @see android.provider.DocumentsContract
 */
public class SdCardAccess {
    /**
     * Describes either a mounted volume, where path is its absolute mount path, or a granted tree,
     * where path is the folder relative to the volume root and uri is the tree. volumeId is
     * compared with the part before ':' of a tree document id.
     */
    public static class VolumeInfo {
        public String description;
        public String path;
        public String volumeId;
        public Uri uri;
    }

    /**
     * Cleared and refilled by refreshVolumes, and extended by getDocumentUri whenever it learns a
     * new root-to-id pair.
     */
    public static ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>();

    public static synchronized void refreshVolumes() {
        try {
            // Clearing first means an exception further down leaves the list empty or partly
            // filled; getDocumentUri triggers a refresh again only when the list is empty.
            volumes.clear();

            StorageManager storageManager = (StorageManager) FexApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
            if (storageManager == null)
                return;

            StorageVolume storageVolumeList[];

            // public StorageVolume[] getVolumeList()
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");

            // public String getPath()
            Class<?> StorageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getPath = StorageVolumeClazz.getMethod("getPath");

            // public String getState()
            Method getState = StorageVolumeClazz.getMethod("getState");

            // public String getUuid()
            Method getUuid = StorageVolumeClazz.getMethod("getUuid");

            // public boolean isPrimary()
            Method isPrimary = StorageVolumeClazz.getMethod("isPrimary");

            // public boolean isEmulated()
            Method isEmulated = StorageVolumeClazz.getMethod("isEmulated");

            // public String getUserLabel()
            Method getUserLabel = StorageVolumeClazz.getMethod("getUserLabel");

            // API 24 and above use the public getStorageVolumes; older releases go through the
            // reflected getVolumeList.
            if (Build.VERSION.SDK_INT >= 24) {
                storageVolumeList = storageManager.getStorageVolumes().toArray(new StorageVolume[0]);
            } else {
                storageVolumeList = (StorageVolume[]) getVolumeList.invoke(storageManager);
            }

            for (StorageVolume storageVolume : storageVolumeList) {
                String state = (String) getState.invoke(storageVolume);
                // Only volumes mounted read-write or read-only are kept; all other states are
                // skipped.
                boolean readable = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
                if (!readable) {
                    continue;
                }

                String path = (String) getPath.invoke(storageVolume);

                String volumeId;
                // Primary emulated storage gets the id "primary" and other volumes use their UUID,
                // so each can be compared with the id prefix parsed from tree document ids in
                // getDocumentUri.
                if (((Boolean) isPrimary.invoke(storageVolume))
                        && ((Boolean) isEmulated.invoke(storageVolume))) {
                    volumeId = "primary";
                } else {
                    volumeId = (String) getUuid.invoke(storageVolume);
                }

                // fall back to the volume id cached for this path
                if (volumeId == null) {
                    // Falls back to the id stored for this path by getDocumentUri through
                    // setVolumeId.
                    volumeId = AppSettings.getInstance().getVolumeId(path);
                }

                // Without an id no document id can be built for the volume, so it is left out of
                // the list.
                if (volumeId == null) {
                    continue;
                }

                String description = (String) getUserLabel.invoke(storageVolume);

                VolumeInfo volume = new VolumeInfo();
                volume.path = path;
                volume.volumeId = volumeId;
                // When the volume has no user label, the last segment of its path is used instead.
                volume.description = description == null ? PathUtils.getFileName(volume.path) : description;
                volumes.add(volume);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when no root can be found for the path, when no grant exists and none is
     * obtained, or when any step throws. Stripping the trailing slash lets "/storage/1A2B-3C4D/"
     * and "/storage/1A2B-3C4D" match the same volume.
     */
    public synchronized static Uri getDocumentUri(String path) {
        path = PathUtils.normalizePath(path);
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        // The volume list is only refreshed when it is empty, so the first call fills it.
        if (volumes.size() == 0)
            refreshVolumes();

        VolumeInfo ti = null;
        for (int i=0;i<volumes.size();i++) {
            VolumeInfo info = volumes.get(i);
            // Matches the volume root itself or anything below it; the "/" suffix keeps
            // "/storage/AB" from matching "/storage/ABC".
            if (path.equalsIgnoreCase(info.path) ||
                    path.startsWith(info.path+"/")) {
                ti = info;
                break;
            }
        }
        ContentResolver resolver = FexApplication.getInstance().getContentResolver();
        List<VolumeInfo> persisted = loadPersistedVolumes();

        // path relative to the volume root
        String leftPath = null;
        String volumeRoot = null;
        
        if (ti == null) {
            // For a path on no known volume, the root comes from PathUtils.getRootPath, and
            // leftPath is whatever follows it.
            volumeRoot = PathUtils.getRootPath(path);
            if (volumeRoot == null)
                return null;
            if (path.length() > volumeRoot.length())
                leftPath = path.substring(volumeRoot.length() + 1);
        } else {
            // For example, "/storage/1A2B-3C4D/Music/a.mp3" on volume "/storage/1A2B-3C4D" gives
            // leftPath "Music/a.mp3", while the root path itself leaves leftPath null.
            if (path.length() > ti.path.length())
                leftPath = path.substring(ti.path.length() + 1);
        }
        // After this, null is the only value that stands for the volume root.
        if (leftPath != null && leftPath.length() == 0)
            leftPath = null;

        VolumeInfo pi = null;

        // search already persisted
        if (ti != null) {
            for (int i = 0; i < persisted.size(); i++) {
                VolumeInfo pv = persisted.get(i);
                boolean uriIsRoot = pv.path == null || pv.path.length() == 0;
                boolean pathIsRoot = leftPath == null;
                if (pv.volumeId.equalsIgnoreCase(ti.volumeId)
                    && (
                       uriIsRoot || (!pathIsRoot && 
                               (leftPath.startsWith(pv.path+"/") || leftPath.equalsIgnoreCase(pv.path)))
                    )  ) {
                    pi = pv;
                    break;
                }
            }
        }
        
        
        if (pi == null) {
            // ask permission
            try {
                // The decision is routed through the running Task; with no task the lookup ends
                // with null.
                Task task = Task.currentTask();
                if(task == null)
                        return null;
                DecisionListener.CloudDecision d = (DecisionListener.CloudDecision) task.requestDecision(DecisionListener.CloudDecision.class, new Object[] {(ti == null ? volumeRoot : ti.path), (ti == null ? PathUtils.getFileName(volumeRoot) : ti.description), Boolean.valueOf(true)});
                String from = TextUtils.isEmpty(d.destination) ? "unknown" : d.destination;
                // Any state other than 4, or a missing uri, counts as a failed grant.
                if (d.uri == null || d.state != 4) {
                    // The reported flag makes sure each decision logs its outcome only once across
                    // the failure and success branches.
                    if (!d.reported) {
                        SdCardPermissionRequester.logResult("fail", d.granted, from, null);
                        d.reported = true;
                    }
                    return null;
                }

                pi = new VolumeInfo();
                pi.uri = d.uri;
                String normalizedVolumePath = DocumentsContract.getTreeDocumentId(pi.uri);
                int index = normalizedVolumePath.indexOf(':');
                // Rejects a tree document id with no ':' or with an empty volume id before it.
                if (index <= 0) {
                    if (!d.reported) {
                        SdCardPermissionRequester.logResult("fail", d.granted, from, "swrong");
                        d.reported = true;
                    }
                    return null;
                }

                pi.volumeId = normalizedVolumePath.substring(0, index);
                pi.path = normalizedVolumePath.substring(index + 1);

                boolean uriIsRoot = pi.path == null || pi.path.length() == 0;
                boolean pathIsRoot = leftPath == null;
                // The picked tree is rejected if it lies on a different volume from the known one,
                // or if it is a subfolder that does not contain the path; a whole-volume tree
                // passes the path check for any path.
                if((ti != null && !pi.volumeId.equalsIgnoreCase(ti.volumeId))
                    || ((!uriIsRoot) && (pathIsRoot || (!leftPath.startsWith(pi.path+"/") && !leftPath.equalsIgnoreCase(pi.path))))) {
                    if (!d.reported) {
                        SdCardPermissionRequester.logResult("fail", d.granted, from, "uwrong");
                        d.reported = true;
                    }
                    return null;
                }

                // Persisting the read and write grant lets later calls find it through
                // loadPersistedVolumes instead of asking again.
                resolver.takePersistableUriPermission(pi.uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (!d.reported) {
                    SdCardPermissionRequester.logResult("suc", d.granted, from, null);
                    d.reported = true;
                }
                d.pending = false;

            } catch (Exception e) {
                return null;
            }
        }
        try {
            // The document id is the volume id, a colon and the relative path, e.g.
            // "1A2B-3C4D:Music/a.mp3", or "1A2B-3C4D:" for the root.
            Uri uri = DocumentsContract.buildDocumentUriUsingTree(pi.uri,
                    pi.volumeId+":"+(leftPath == null ? "" : leftPath));
            // Storing the pair in settings lets refreshVolumes recover the id, and adding it to
            // the list lets later lookups match a known volume and reuse persisted grants.
            if (uri != null && ti == null) {
                // cache path<=>volume id pair
                VolumeInfo cti = new VolumeInfo();
                cti.path = volumeRoot;
                cti.volumeId = pi.volumeId;
                cti.description = PathUtils.getFileName(volumeRoot);
                AppSettings.getInstance().setVolumeId(volumeRoot, cti.volumeId);

                volumes.add(cti);
            }
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    // list permissions
    private static List<VolumeInfo> loadPersistedVolumes() {
        List<VolumeInfo> res = new ArrayList<VolumeInfo>();
        ContentResolver resolver = FexApplication.getInstance().getContentResolver();
        List<UriPermission> persisted = resolver.getPersistedUriPermissions();
        for (int i=0;i<persisted.size();i++) {
            try {
                UriPermission perm = persisted.get(i);
                VolumeInfo pi = new VolumeInfo();
                pi.uri = perm.getUri();
                String normalizedVolumePath = DocumentsContract.getTreeDocumentId(pi.uri);
                int index = normalizedVolumePath.indexOf(':');
                if (index <= 0) {
                    continue;
                }

                pi.volumeId = normalizedVolumePath.substring(0, index);
                pi.path = normalizedVolumePath.substring(index + 1);
                res.add(pi);
            } catch (Exception e) {
                continue;
            }
        }
        return res;
    }

    public static OutputStream openOutputStream(String path) {
        Uri uri = null;
        // A missing file is created as a new document under its parent first, while an existing
        // file is resolved directly.
        if (!new File(path).exists()) {
            uri = SdCardAccess.createDocumentUri(path, false);
        } else {
            uri = SdCardAccess.getDocumentUri(path);
        }
        if (uri == null) {
            return null;
        }

        String origExt = PathUtils.getExtension(path);
        String uriExt = PathUtils.getExtension(uri.toString());
        Task task = Task.currentTask();
        // When the document was given a different extension, a running CopyTask records the path
        // with it swapped in: if getExtension gives ".txt" for the path and ".bin" for the uri,
        // "/d/a.txt" becomes "/d/a.bin".
        if (origExt != null && uriExt != null && !uriExt.equals(origExt) && (task instanceof CopyTask)) {
            ((CopyTask) task).actualTargetPath =
                    path.substring(0, path.length() - origExt.length()) + uriExt;
        }

        ContentResolver resolver = FexApplication.getInstance().getContentResolver();
        try {
            return resolver.openOutputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Listed extensions are created with the generic binary type instead of the type FileTypeUtils
     * reports; the match is exact, so case matters.
     */
    private static boolean isSpecialExtension(String path) {
        String[] rules = new String[] {
                ".h", ".php", ".checksum", ".js", ".rss", ".ini", ".jsp", ".asp",
                ".properties", ".aspx", ".prop", ".c", ".conf", ".java", ".classpath",
                ".vb", ".project", ".vbs", ".ppx", ".xlsm", ".gz", ".xlsb", ".docx",
                ".pptx", ".docm", ".ppsm", ".xlsx", ".xla", ".ical", ".xlc", ".icalendar",
                ".xlm", ".esi", ".jar", ".mht", ".xqf", ".m4v", ".f4v", ".ts", ".flv", ".m2ts"
        };

        String ext = PathUtils.getExtension(path);
        if (ext != null) {
            for (String rule : rules) {
                if (rule.equals(ext))
                    return true;
            }
        }

        return false;
    }

    /**
     * The parent must already be reachable as a document, since the new document is created inside
     * the parent's URI; returns the new URI or null.
     */
    static Uri createDocumentUri(String path, boolean isDir) {
        Uri uri = getDocumentUri(PathUtils.getParentPath(path));
        if (uri == null)
            return null;

        String name = PathUtils.getFileName(path);
        String mimeType = isDir ?
                DocumentsContract.Document.MIME_TYPE_DIR : FileTypeUtils.getMimeType(name);

        // A wildcard type from FileTypeUtils is replaced by application/octet-stream before the
        // document is created.
        if (mimeType.equals("*/*") || isSpecialExtension(path))
            mimeType = "application/octet-stream";

        ContentResolver resolver = FexApplication.getInstance().getContentResolver();
        try {
            return DocumentsContract.createDocument(resolver, uri, mimeType, name);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean createFile(String path, boolean isDir) {
        Uri uri = createDocumentUri(path, isDir);
        return uri != null;
    }

    /**
     * Missing ancestors are created first, recursing upward until an existing directory is found
     * and then creating each level on the way back down.
     */
    public static boolean createDirectory(String path) {
        String dirPath = PathUtils.getParentPath(path);
        if(!new File(dirPath).exists()) {
            if(!createDirectory(dirPath))
                return false;
        }
        return createFile(path, true);
    }

    public static boolean delete(String path, boolean isDir) {
        Uri uri = getDocumentUri(path);
        if (uri == null)
            return false;

        ContentResolver resolver = FexApplication.getInstance().getContentResolver();
        try {
            return DocumentsContract.deleteDocument(resolver, uri);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean rename(String oldPath, String newPath) {
        Uri uri = getDocumentUri(oldPath);
        if (uri == null)
            return false;

        String orgParentPath = PathUtils.getParentPath(oldPath);
        String newParentPath = PathUtils.getParentPath(newPath);
        // Only renames within the same parent directory, compared ignoring case; a move to another
        // directory returns false without trying.
        if (!orgParentPath.equalsIgnoreCase(newParentPath))
            return false;

        String name = PathUtils.getFileName(newPath);
        ContentResolver resolver = FexApplication.getInstance().getContentResolver();
        try {
            Uri destUri = DocumentsContract.renameDocument(resolver, uri, name);
            if (destUri != null)
                return true;
        } catch (Exception e) {
            // ignore
        }

        return false;
    }

    public static void requestAccessThen(final String destination, final Context context, final String path, final Runnable callback) {
        // Below API 21, or for non-removable paths, no document access is needed and the callback
        // runs directly on the calling thread.
        if (Build.VERSION.SDK_INT < 21 || !PathUtils.isRemovablePath(path)) {
            callback.run();
            return;
        }

        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // Resolving the URI inside a Task with a dialog-backed decision listener lets
                // getDocumentUri ask the user for a grant while off the UI thread.
                Task task = new Task() {
                    @Override
                    public boolean performWork() {
                        return getDocumentUri(path) != null;
                    }
                };
                task.setDecisionListener(new TaskDialogController(context, destination));
                task.startTask(false);

                // The callback is posted to the UI thread only for result code 0; on any other
                // result it is never run.
                if (task.getResult().code == 0) {
                    StringUtils.runOnUiThread(callback);
                }
            }
        });
    }
}
