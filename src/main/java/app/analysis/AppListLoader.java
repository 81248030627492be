/*
 * Lists the appfolder tree in two levels. For the root entry it asks the package manager for all
 * installed apps, system apps included. It builds an AppEntry for each app that has an
 * Android/data or Android/obb folder on the primary external storage, holding those folders as
 * local entries. For an AppEntry it returns the folders collected at that time, without looking at
 * the storage again. Any other directory raises FileSystemException.
 */
package app.analysis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists "appfolder://": its children are the installed apps that have folders on the primary
 * storage (Android/data/<package>, Android/obb/<package>), and an app's children are those
 * folders.
 */
public class AppListLoader {
    public static final String ROOT = "appfolder://";

    private static final String[] APP_DIRS = {"Android/data/", "Android/obb/"};

    /**
     * The apps (for the appfolder root) or an app's folders (for an AppEntry) that filter
     * accepts; options are unused.
     */
    public List<FileSystemEntry> listFiles(FileSystemEntry dir, FileSystemEntryFilter filter, TypedMap options) throws FileSystemException {
        List<FileSystemEntry> result = new ArrayList<>();
        if (dir instanceof AppEntry) {
            // The folders date from when the AppEntry was built, so folders deleted since are
            // still listed.
            for (FileSystemEntry file : ((AppEntry) dir).files) {
                if (filter == null || filter.accept(file)) {
                    result.add(file);
                }
            }
            return result;
        }
        // Checked after the AppEntry case, since an AppEntry's full path is not the root.
        if (dir == null || !ROOT.equals(dir.getFullPath())) {
            throw new FileSystemException("Not an app folder: " + (dir == null ? null : dir.getFullPath()));
        }
        Context context = FexApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        File storage = Environment.getExternalStorageDirectory();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            AppEntry app = null;
            for (String appDir : APP_DIRS) {
                File folder = new File(storage, appDir + info.packageName);
                // Only folders that exist as directories count; an app with neither folder gets no
                // entry.
                if (!folder.isDirectory()) {
                    continue;
                }
                // The entry is made on the first existing folder, so a listed app always has at
                // least one.
                if (app == null) {
                    app = new AppEntry(info, String.valueOf(info.loadLabel(pm)));
                }
                app.files.add(new LocalFileEntry(folder));
            }
            if (app != null && (filter == null || filter.accept(app))) {
                result.add(app);
            }
        }
        return result;
    }
}
