/*
 * Decides whether the main window shows an address bar for a path, and splits a path into the
 * crumbs that bar shows.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseFileGridViewWrapper;

import java.util.List;

/**
 * What the main window's address bar shows for a page's path.
 */
public class AddressBarHelper {

    /** Every path but the home page's has an address bar. */
    public static boolean shouldShowAddressBar(BaseFileGridViewWrapper wrapper, String path) {
        // A null path also gets no bar, and any path that PathUtils does not treat as home gets
        // one. The wrapper does not change the result.
        return path != null && !PathUtils.isHomePath(path);
    }

    /** The folders from the root down to path: each one's path (paths) and shown name (names). */
    public static void buildPaths(Activity activity, BaseFileGridViewWrapper wrapper, String path,
            List<String> paths, List<String> names) {
        // PathSplitter appends to the two lists the caller passes in, one path and one shown name
        // per folder, keeping the same index in both.
        PathSplitter.split(activity, path, paths, names);
    }
}
