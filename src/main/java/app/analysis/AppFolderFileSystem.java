/*
 * Lists installed non-system apps as AppFolderObject entries. Each gets the data, media and obb
 * folder paths under its package name on every storage path PathUtils reports. dir and extra are
 * not read, and the paths are built as strings without checking that the folders exist.
 */
package app.analysis;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * "appfolder://": the apps the user installed, each with the folders the system gives it on every
 * storage (Android/data, Android/media and Android/obb under its package name).
 */
public class AppFolderFileSystem {

    public List<FileObject> listFiles(FileObject dir, FileObjectFilter filter, TypedMap extra) {
        PackageManager pm = FexApplication.getInstance().getPackageManager();
        List<FileObject> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Apps flagged as system apps are left out.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppFolderObject app = new AppFolderObject(info, AppInfoUtils.getAppName(pm, info));
            for (String root : PathUtils.getStoragePaths()) {
                for (String folder : new String[]{"/Android/data/", "/Android/media/", "/Android/obb/"}) {
                    AppFolderPath path = new AppFolderPath();
                    path.setPath(root + folder + info.packageName);
                    app.paths.add(path);
                }
            }
            // The filter runs after the paths are filled, so it can judge an app by its folders.
            if (filter == null || filter.accept(app)) {
                apps.add(app);
            }
        }
        return apps;
    }
}
