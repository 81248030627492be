/*
 * Launches other apps for files. Opening a file picks its target in this order: a remembered
 * association, then a saved "always" choice that is still installed, then the open-with chooser
 * when several apps qualify, and otherwise the plain intent. Installs use IntentHelper's install
 * intent and uninstalls use ACTION_DELETE with a package: Uri, each counted only when
 * startActivity succeeds. copyFile streams a file from any file system to a local path on a new
 * thread. recordOpen and reportApkAction send usage events.
 */
package com.pelvorix.android.pop.view.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelvorix.android.pop.app.IntentHelper;
import com.pelvorix.android.pop.app.OpenRecommActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.FileUriUtil;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import app.analysis.ApkFile;
import app.analysis.RemnantModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Hands copied APKs to the system package installer, asks it to uninstall apps, and opens files
 * with other apps.
 */
public class FileCopyHelper {

    /**
     * Opens the file at path with another app: an ACTION_VIEW intent with its Uri through the
     * app's provider and the MIME type of its extension. False when no app takes it.
     */
    public static boolean openFile(Activity activity, String parentPath, String path) {
        // The view intent from IntentHelper carries the file's Uri and type; openWithIntent then
        // decides which app receives it.
        return openWithIntent(activity, IntentHelper.getViewIntent(activity, path), path);
    }

    /** Opens a file of a type that no app names, as openFile (with any app). */
    public static void openUnknownFile(Activity activity, String path) {
        openFile(activity, null, path);
    }

    /**
     * Opens the file at path with intent, by the app remembered for its type, else the one
     * picked in the open-with chooser when several apps take it. False when no app takes it.
     */
    public static boolean openWithIntent(Activity activity, Intent intent, String path) {
        File file = new File(path);
        // The app chosen (and remembered) for the file's type opens it.
        RemnantModel.RemoteEntry app = RemnantModel.getInstance().getAssociation(new LocalFileEntry(file));
        // The saved choice is looked up by extension; with an empty extension findLaunchTarget
        // returns null and that branch is skipped.
        AppResolver.LaunchTarget target = AppResolver.findLaunchTarget(activity, PathUtils.getExtension(path));
        // An association only pins the package, leaving the system to pick the activity inside it,
        // and it wins over the saved chooser choice.
        if (app != null) {
            intent.setPackage(app.packageName);
        } else if (target != null && activity.getPackageManager().resolveActivity(
                new Intent(intent).setClassName(target.packageName, target.className), 0) != null) {
            // the app chosen "always" in the open-with chooser, while it is still installed
            intent.setClassName(target.packageName, target.className);
        } else if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 1) {
            // several apps take it: the open-with chooser lists them
            OpenRecommActivity.start(activity, path, intent);
            // The chooser takes over starting the app, so true here only means the chooser was
            // shown.
            return true;
        }
        // Reached with a package or class set, or when at most one app matched; when none takes
        // the intent, startActivity throws ActivityNotFoundException and false is returned.
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the installer for one APK file; false when no installer could be started.
     */
    /**
     * Copies the file at path (of any file system) to the local file destination on a worker
     * thread, then runs onDone on the UI thread; a failure is told in a toast (with showError).
     */
    public static void copyFile(final Activity activity, final String path, final String destination,
                                final Runnable onDone, final boolean showError) {
        // Each copy runs on its own new thread named after the source path, and the caller returns
        // at once without waiting.
        new Thread("copy " + path) {
            @Override
            public void run() {
                try {
                    java.io.File target = new java.io.File(destination);
                    // Missing parent directories are made first; if they cannot be made, the
                    // failure surfaces as the copy's exception.
                    target.getParentFile().mkdirs();
                    com.pelvorix.fs.util.FormatUtils.copyStream(
                            com.pelvorix.fs.FileSystemManager.getInstance().openInputStream(path), target);
                    // onDone runs only after a copy that threw nothing; on failure it is never
                    // run, so callers cannot rely on it to end a progress state.
                    activity.runOnUiThread(onDone);
                } catch (Exception e) {
                    if (showError) {
                        // The exception's message is shown as is; with showError false the failure
                        // passes without notice.
                        com.pelvorix.android.ui.view.Toaster.showText(e.getMessage(), android.widget.Toast.LENGTH_SHORT);
                    }
                }
            }
        }.start();
    }

    /** Opens what intent names, here a media address that another device plays to this one. */
    public static void startActivity(Activity activity, Intent intent, String path) {
        // The intent is started unchanged; unlike the other starters here, an
        // ActivityNotFoundException is not caught and reaches the caller.
        activity.startActivity(intent);
    }

    /**
     * Starts the install intent built by IntentHelper for apkPath; a missing installer activity or
     * a SecurityException gives false instead of throwing.
     */
    public static boolean installApk(Activity activity, String apkPath) {
        Intent intent = IntentHelper.getInstallIntent(activity, apkPath);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** Opens the installer for an APK of the apk:// page (as installApk(activity, apkPath)). */
    public static boolean installApk(Activity activity, String apkPath, ApkFile entry) {
        return installApk(activity, apkPath);
    }

    /** Opens the installer for the APK file at path. */
    public static boolean installFile(Activity activity, String path) {
        return installApk(activity, path);
    }

    /**
     * Logs what the user did with an APK (install, gomarket), with its package, version and result.
     */
    public static void reportApkAction(String type, String packageName, String action, boolean success,
                                       int resultCode, String versionName) {
        // The arguments reach reportOperation with action first, then type; package and version
        // become one string joined by a space, e.g. "pkg 1.2".
        CopyUtils.reportOperation(action, type, packageName + " " + versionName, success, 0, resultCode);
    }

    /**
     * Opens the installer for each APK in turn; names (may be null) are not needed by the
     * installer, which reads the label from the package. Returns how many were started.
     */
    public static int installApks(Activity activity, List<String> apkPaths, List<String> names) {
        int started = 0;
        for (String path : apkPaths) {
            // A failed start does not stop the loop, so the count can be lower than
            // apkPaths.size().
            if (installApk(activity, path)) started++;
        }
        return started;
    }

    /**
     * Asks the system to uninstall each package; names are the matching app names, kept for the
     * caller's own messages. Returns how many requests were started.
     */
    public static int uninstallApps(Activity activity, List<String> packageNames, List<String> names) {
        int started = 0;
        for (String pkg : packageNames) {
            // The package: Uri names the app to remove; the system asks the user to confirm each
            // request.
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
            try {
                activity.startActivity(intent);
                // Counted only when startActivity did not throw; a missing uninstaller skips this
                // package and the loop goes on.
                started++;
            } catch (ActivityNotFoundException e) {
            }
        }
        return started;
    }

    public static void addFlags(Intent intent, int flags) {
        intent.addFlags(flags);
    }

    /** Another app's activity is started in a task of its own. */
    public static boolean needsNewTask(String packageName) {
        // Compares with this app's own package name; a null packageName is not equal, so it also
        // counts as needing a new task.
        return !com.pelvorix.android.pop.FexApplication.getInstance().getPackageName().equals(packageName);
    }

    /**
     * Reports which app a file type was opened with ("file_open": extension, package, activity,
     * whether the app's own player took it, the file's size and where it was opened from).
     */
    public static void recordOpen(String ext, String packageName, String activityName, boolean internal, long size,
                                  String from) {
        // The event is sent only when every put succeeded; a JSONException drops it without
        // notice.
        try {
            JSONObject event = new JSONObject();
            event.put("ext", ext);
            event.put("package", packageName);
            event.put("activity", activityName);
            event.put("internal", internal);
            event.put("size", size);
            event.put("from", from);
            EventReporter.getInstance().trackEvent("file_open", event);
        } catch (JSONException ignored) {
        }
    }
}
