package app.analysis;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;

/**
 * Which installed app a file of the shared storage belongs to, by the app's own folders there
 * (Android/data/&lt;package&gt; and Android/media/&lt;package&gt;), and the labels that files are
 * grouped under: the app's name, else the folder group of the storage (LogManager's).
 */
public class MediaIndex {
    private static MediaIndex instance;

    public static synchronized MediaIndex getInstance() {
        if (instance == null) {
            instance = new MediaIndex();
        }
        return instance;
    }

    /** The installed app whose folder holds the file, or null. */
    public ApplicationInfo findEntry(String path) {
        String group = path == null ? null : LogManager.getGroupName(path);
        if (group == null || !group.contains(".")) {
            return null;
        }
        try {
            return FexApplication.getInstance().getPackageManager().getApplicationInfo(group, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The package of the app whose folder holds the file, or null. */
    public String resolvePackage(String path) {
        ApplicationInfo app = findEntry(path);
        return app == null ? null : app.packageName;
    }

    /** The name of the app whose folder holds the file, or null. */
    public String getLabel(String path) {
        ApplicationInfo app = findEntry(path);
        return app == null ? null : String.valueOf(app.loadLabel(FexApplication.getInstance().getPackageManager()));
    }

    /** The storage folder group of the file ("DCIM", "Download", ...), or null outside the storage. */
    public String getSecondaryLabel(String path) {
        return path == null ? null : LogManager.getGroupName(path);
    }
}
