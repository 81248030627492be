/*
 * One shared instance does three jobs on a single background thread. It loads and caches icons for
 * APK files and for the folders of installed apps, and it records the package of each APK it loads
 * so that folders of uninstalled apps can be matched with it. It also reports each scan once that
 * scan's queued loads have run. Beyond that, it keeps the app chosen per file extension in app
 * settings and asks the package manager which other app would open a file. Main-thread callers get
 * a cached icon at once, or are told later through LoadCallback.
 */
package app.analysis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileSystemEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;

/**
 * Folders that belong to apps. A folder under Android/data, Android/obb or Android/media named
 * after a package belongs to that app and is drawn with the app's icon; an APK file is drawn
 * with its own icon. A folder whose app is no longer installed is a remnant; when an APK of that
 * package has been seen, the remnant is drawn with that APK's icon. Icons are loaded on a
 * background thread and kept in memory.
 */
public class RemnantModel {
    /**
     * Lower case because getOwnerPackage searches a lower-cased copy of the path, so
     * "Android/Data" matches too; the package name is cut from the original path and keeps its
     * case.
     */
    private static final String[] APP_DIRS = {"/android/data/", "/android/obb/", "/android/media/"};

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static RemnantModel instance;

    /** Loaded icons, by package name or by "apk:" + APK path. */
    private final Map<String, Drawable> icons = new ConcurrentHashMap<String, Drawable>();
    /** Keys being loaded or found without an icon; they are not looked up again. */
    private final Set<String> requested = Collections.synchronizedSet(new HashSet<String>());
    /** APK files whose icon was loaded, by package name. */
    private final Map<String, FileSystemEntry> apks = new ConcurrentHashMap<String, FileSystemEntry>();
    /**
     * One worker runs every icon load and every scan report in the order they were queued; scan
     * depends on that order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Delivers LoadCallback calls on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Told on the main thread once an icon that loadDrawable could not give at once has loaded.
     */
    public static abstract class LoadCallback {
        protected abstract void onLoaded();
    }

    /** Told, on the loading thread, of each entry of a scan and then that the scan is done. */
    public interface ScanListener {
        void onFinished();

        void onFileScanned(FileSystemEntry file);
    }

    /**
     * Loads the icons of the listed APK files and app folders (an APK seen marks its app's
     * leftover folders as remnants), then tells the listener on the loading thread.
     */
    public void scan(String tag, List<FileSystemEntry> entries, final ScanListener listener) {
        // A copy, so later changes to the caller's list alter neither what is loaded nor what is
        // reported.
        final List<FileSystemEntry> list = new ArrayList<FileSystemEntry>(entries);
        for (FileSystemEntry entry : list) {
            // Keys already cached or requested, and folders of uninstalled apps, queue nothing. A
            // remnant folder is matched only through an APK of the same package that reaches
            // loadApkIcon.
            loadDrawable(FexApplication.getInstance(), entry, null);
        }
        // The executor runs in order, so this comes after the loads queued above.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (FileSystemEntry entry : list) {
                    listener.onFileScanned(entry);
                }
                listener.onFinished();
            }
        });
    }

    public static synchronized RemnantModel getInstance() {
        if (instance == null) {
            instance = new RemnantModel();
        }
        return instance;
    }

    /**
     * The package owning the folder at path ("/sdcard/Android/data/com.app/files" gives
     * "com.app"), or null for a path outside the app folders.
     */
    public static String getOwnerPackage(String path) {
        // Example: "/sdcard/Android/obb/com.game/main.obb" gives "com.game".
        // "/sdcard/Android/data/cache" gives null, because a name needs a dot after its first
        // character to count as a package.
        if (path == null) {
            return null;
        }
        String lower = path.toLowerCase(Locale.US);
        // The folders are tried in the order data, obb, media, and the first one found in the path
        // decides the answer.
        for (String dir : APP_DIRS) {
            int index = lower.indexOf(dir);
            if (index >= 0) {
                String rest = path.substring(index + dir.length());
                int end = rest.indexOf('/');
                String pkg = end < 0 ? rest : rest.substring(0, end);
                return pkg.indexOf('.') > 0 ? pkg : null;
            }
        }
        return null;
    }

    /**
     * The icon of an APK file, or of the installed app owning a folder. Null while it loads (the
     * callback is told when it is ready) and for entries without one.
     */
    public Drawable loadDrawable(Context context, final FileSystemEntry entry, final LoadCallback callback) {
        if (entry == null) {
            return null;
        }
        final String path = entry.getFullPath();
        // A file counts as an APK by the type taken from its path; a folder never does.
        final boolean apk = !entry.isDirectory() && FileTypeUtils.isApk(FileTypeUtils.getType(path));
        final String pkg = apk ? null : getOwnerPackage(path);
        // A non-APK entry needs an installed owning app; anything else returns null at once and
        // queues no work.
        if (!apk && (pkg == null || !AppInfoUtils.isPackageInstalled(pkg))) {
            return null;
        }
        // APKs are keyed by path, so two APKs of one package keep separate icons, while every
        // folder of one app shares the package's icon.
        final String key = apk ? "apk:" + path : pkg;
        Drawable icon = icons.get(key);
        // requested.add is false for a key already queued or tried, so each key is loaded at most
        // once. A load that yields no icon leaves its key in requested, and it is never tried
        // again.
        if (icon != null || !requested.add(key)) {
            return icon;
        }
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Drawable d = null;
                try {
                    d = apk ? loadApkIcon(pm, entry) : pm.getApplicationIcon(pkg);
                } catch (Exception e) {
                }
                if (d == null) {
                    return;
                }
                icons.put(key, d);
                // Without a callback the icon is still cached and returned by the next call for
                // the same key.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded();
                        }
                    });
                }
            }
        });
        return null;
    }

    /** A folder of an app that is not installed, for which an APK of the app has been seen. */
    public boolean hasRemnant(FileSystemEntry entry) {
        return getRemnant(entry) != null;
    }

    /** The APK seen for the uninstalled app owning the folder, or null. */
    public FileSystemEntry getRemnant(FileSystemEntry entry) {
        // Only folders can be remnants.
        if (entry == null || !entry.isDirectory()) {
            return null;
        }
        String pkg = getOwnerPackage(entry.getFullPath());
        if (pkg == null || AppInfoUtils.isPackageInstalled(pkg)) {
            return null;
        }
        // Null until an APK of that package has gone through loadApkIcon, for example during a
        // scan.
        return apks.get(pkg);
    }

    private Drawable loadApkIcon(PackageManager pm, FileSystemEntry entry) {
        String path = entry.getFullPath();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // The archive's resources are read only when its own path is set as the source.
        app.sourceDir = path;
        app.publicSourceDir = path;
        // Recorded before the icon is read, so the APK counts for getRemnant and getApkPath even
        // if loadIcon throws. A later APK of the same package replaces it.
        apks.put(info.packageName, entry);
        return app.loadIcon(pm);
    }

    /**
     * A leftover folder of an uninstalled app. skipByDefault leaves it unticked when the clear
     * dialog opens; task is the size-counting task the dialog attaches to it.
     */
    public static class RemnantFolder {
        public final String path;
        public final boolean skipByDefault;
        /**
         * Not final; it stays null until setTask is called.
         */
        private Task task;

        public RemnantFolder(String path, boolean skipByDefault) {
            this.path = path;
            this.skipByDefault = skipByDefault;
        }

        public Task getTask() {
            return task;
        }

        public void setTask(Task task) {
            this.task = task;
        }
    }

    /**
     * The app chosen to open a file's type, by extension.
     */
    public static class RemoteEntry {
        public final String packageName;

        public RemoteEntry(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * The app the system would open a file's type with; position is the count shown in its tip.
     */
    public static class AssociationInfo {
        public final String packageName;
        public final int position;

        public AssociationInfo(String packageName, int position) {
            this.packageName = packageName;
            this.position = position;
        }
    }

    public interface DoneCallback {
        void onDone();
    }

    private static String associationKey(FileSystemEntry entry) {
        String ext = FileTypeUtils.getExtension(entry.getFullPath());
        // A file without an extension gets no key, so nothing is ever stored or looked up for it.
        return ext.length() == 0 ? null : "file_association_" + ext;
    }

    /** The app remembered for the file's extension, or null. */
    public RemoteEntry getAssociation(FileSystemEntry entry) {
        String key = associationKey(entry);
        String pkg = key == null ? null : AppSettings.getInstance().getString(key, null);
        return pkg == null ? null : new RemoteEntry(pkg);
    }

    /**
     * Remembers pkg for the file's extension (null forgets it) when remember is set, then tells
     * callback.
     */
    public void setAssociation(Context context, FileSystemEntry entry, String pkg, boolean remember, DoneCallback callback) {
        String key = associationKey(entry);
        // With remember false nothing is stored, but the callback is still told.
        if (key != null && remember) {
            AppSettings.getInstance().putString(key, pkg);
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * The app other than this one that the system opens the file's type with, or null.
     */
    public AssociationInfo getRecommendation(FileSystemEntry entry) {
        Context context = FexApplication.getInstance();
        String mime = FileTypeUtils.getMimeType(entry.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI is built only for the query, so handlers are matched by scheme and MIME
        // type; the file is not opened here.
        intent.setDataAndType(Uri.parse("file://" + entry.getFullPath()), mime);
        java.util.List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : apps) {
            // This app's own handlers are skipped, and the first other match in the package
            // manager's order is returned. position is the total count of matches, this app
            // included. For example, three matches with this app first give the second one and
            // position 3.
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                return new AssociationInfo(info.activityInfo.packageName, apps.size());
            }
        }
        return null;
    }

    /** The path of the APK seen for a package, or null. */
    public String getApkPath(String packageName) {
        // Only APKs whose load reached loadApkIcon are known here.
        FileSystemEntry apk = packageName == null ? null : apks.get(packageName);
        return apk == null ? null : apk.getFullPath();
    }
}
