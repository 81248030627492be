/*
 * Builds breadcrumb entries by appending to two caller-owned lists that stay parallel: entry i of
 * paths is a folder's full path and entry i of names its label. The first crumb comes from a
 * storage root, a bare slash or a scheme, and each later crumb extends the previous path by one
 * segment.
 */
package app.analysis;

import android.content.Context;

import com.file.android.filemanaget.R;

import java.util.List;

/**
 * Splits a path into the folders an address bar shows, from the root down: each folder's path
 * and the name shown for it. A local path on a storage volume starts at the volume (the primary
 * one named "Internal storage"); a path with a scheme starts at "scheme://".
 */
public class PathSplitter {

    public static void split(Context context, String path, List<String> paths, List<String> names) {
        // Nothing is added for a null or empty path, and the lists are only appended to, never
        // cleared.
        if (path == null || path.length() == 0) {
            return;
        }
        int start = 0;
        String prefix;
        List<String> segments = PathUtils.splitPath(path);
        if (segments.isEmpty()) {
            return;
        }
        String root = com.pelvorix.android.util.PathUtils.getRootPath(path);
        if (root != null) {
            paths.add(root);
            names.add(root.equals(com.pelvorix.android.util.PathUtils.getPrimaryStoragePath())
                    ? context.getString(R.string.storage_internal) : PathUtils.getFileName(root));
            // Skips the segments the root itself spans, so the loop starts with the first folder
            // under the volume.
            start = PathUtils.splitPath(root).size();
            prefix = root;
        } else if ("/".equals(segments.get(0))) {
            paths.add("/");
            names.add("/");
            start = 1;
            prefix = "";
        } else {
            prefix = segments.get(0) + "://";
            paths.add(prefix);
            names.add(segments.get(0));
            start = 1;
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        for (int i = start; i < segments.size(); i++) {
            prefix = prefix + "/" + segments.get(i);
            paths.add(prefix);
            names.add(segments.get(i));
        }
    }

    /** Same as split. */
    public static void splitPath(Context context, String path, List<String> paths, List<String> names) {
        split(context, path, paths, names);
    }
}
