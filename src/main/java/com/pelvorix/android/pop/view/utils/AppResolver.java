/*
 * Lists the activities that accept an intent, each with its package, activity name, label and
 * icon, and stores or reads back the activity that files of one extension open with. The saved
 * choice sits in AppSettings under TARGET_KEY plus the lower-cased extension. It is one string of
 * package, class and action joined by newlines. saveLaunchTarget writes that form and
 * findLaunchTarget splits it back, so the two must change together.
 */
package com.pelvorix.android.pop.view.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.utils.RecommendResponse.RecommendItem;

import java.util.List;
import java.util.Locale;

/**
 * The apps that take an intent, for the "open with" chooser, and the app chosen "always" for a
 * file extension.
 */
public class AppResolver {
    /**
     * Prefix of the settings key; the extension is appended lower-cased, so "PDF" and "pdf" share
     * one entry.
     */
    private static final String TARGET_KEY = "open_target_";

    /** One app (activity) in the chooser, or the promoted app when recommendItem is set. */
    public static class ResolvedApp {
        public String packageName;
        public String activityName;
        public String action;
        public CharSequence label;
        public Drawable icon;
        public RecommendItem recommendItem;
        public int openCount;
        public long lastTime;
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /** An app that is not installed and is offered for download from url. */
    public static class DownloadableApp extends ResolvedApp {
        public String url;
    }

    /** The activity a file extension opens with. */
    public static class LaunchTarget {
        public final String packageName;
        public final String className;
        public final String action;

        public LaunchTarget(String packageName, String className, String action) {
            this.packageName = packageName;
            this.className = className;
            this.action = action;
        }
    }

    /** The activities that take intent, with their labels and icons; an empty array when none. */
    public static ResolvedApp[] resolveApps(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that take the default category, the ones an
        // implicit startActivity could launch; the array keeps the package manager's order.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ResolvedApp[] apps = new ResolvedApp[infos.size()];
        for (int i = 0; i < apps.length; i++) {
            ResolveInfo info = infos.get(i);
            ResolvedApp app = new ResolvedApp();
            app.packageName = info.activityInfo.packageName;
            app.activityName = info.activityInfo.name;
            app.label = info.loadLabel(pm);
            app.icon = info.loadIcon(pm);
            apps[i] = app;
        }
        return apps;
    }

    /** The app chosen "always" for files of extension ext, or null. */
    public static LaunchTarget findLaunchTarget(Context context, String ext) {
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        // Locale.ENGLISH keeps lower-casing independent of the device language, so the key matches
        // the one saveLaunchTarget wrote.
        String saved = AppSettings.getInstance().getString(TARGET_KEY + ext.toLowerCase(Locale.ENGLISH), null);
        if (saved == null) {
            return null;
        }
        // A limit of -1 keeps trailing empty fields: a saved "pkg\ncls\n" splits into three parts,
        // the last one empty, which becomes a null action. parts[1] is read directly, so the
        // stored value must hold at least one newline, as saveLaunchTarget always writes two.
        String[] parts = saved.split("\n", -1);
        return new LaunchTarget(parts[0], parts[1], parts.length > 2 && !parts[2].isEmpty() ? parts[2] : null);
    }

    /** Remembers target for files of extension ext. */
    public static void saveLaunchTarget(Context context, String ext, LaunchTarget target) {
        // A null action is stored as an empty third field, which findLaunchTarget turns back into
        // null; ext must be non-null here, since it is lower-cased without the empty check
        // findLaunchTarget makes.
        AppSettings.getInstance().putString(TARGET_KEY + ext.toLowerCase(Locale.ENGLISH),
                target.packageName + "\n" + target.className + "\n" + (target.action == null ? "" : target.action));
    }
}
