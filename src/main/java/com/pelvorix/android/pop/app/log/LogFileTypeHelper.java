/*
 * Produces the two checkbox lists of the log filter: a fixed list of five file categories and a
 * list of launchable user apps. getFileTypeItems only reads string resources. loadApkItems queries
 * the package manager, keeps one row per package, drops untouched system apps and this app itself,
 * and sorts the rest with a locale collator. Every row starts checked, so a new filter includes
 * everything.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.file.android.filemanaget.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the rows of the log filters: the file categories and the installed apps. Both lists
 * are ArrayLists, as callers pass them on as Serializable.
 */
public class LogFileTypeHelper {
    /**
     * One row per log category, all checked; type is the LogItem type of the category (1 image,
     * 2 audio, 3 video, 4 document, 6 apk).
     */
    public static List<LogChooseFileTypeItem> getFileTypeItems(Context context) {
        // No row carries type 5; the codes follow the LogItem types, not the row order.
        ArrayList<LogChooseFileTypeItem> items = new ArrayList<>();
        items.add(new LogChooseFileTypeItem(1, R.drawable.search_category_image,
                context.getString(R.string.category_picture), true));
        items.add(new LogChooseFileTypeItem(2, R.drawable.search_category_music,
                context.getString(R.string.category_music), true));
        items.add(new LogChooseFileTypeItem(3, R.drawable.search_category_video,
                context.getString(R.string.category_movie), true));
        items.add(new LogChooseFileTypeItem(4, R.drawable.search_category_book,
                context.getString(R.string.category_book), true));
        items.add(new LogChooseFileTypeItem(6, R.drawable.search_category_apk,
                context.getString(R.string.category_apk), true));
        return items;
    }

    /**
     * One checked row per launchable app that is not part of the system image (updated system
     * apps count as user apps), sorted by label. Loads icons, so call it off the UI thread.
     */
    public static List<LogChooseFileTypeItem> loadApkItems(Context context) {
        ArrayList<LogChooseFileTypeItem> items = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos;
        try {
            // A failing query returns the empty list instead of throwing, so the filter just shows
            // no apps.
            infos = pm.queryIntentActivities(launcher, 0);
        } catch (Exception e) {
            return items;
        }
        // An app with several launcher activities resolves more than once; the set keeps only its
        // first match.
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : infos) {
            if (info.activityInfo == null) {
                continue;
            }
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if (app == null || !seen.add(app.packageName)) {
                continue;
            }
            // An app counts as system only if FLAG_SYSTEM is set and FLAG_UPDATED_SYSTEM_APP is
            // not; with both flags set, system is false and the row is kept.
            boolean system = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            // The app's own package is left out of its filter.
            if (system || app.packageName.equals(context.getPackageName())) {
                continue;
            }
            String label = String.valueOf(app.loadLabel(pm));
            items.add(new LogChooseFileTypeItem(app.packageName, label, app.loadIcon(pm), true));
        }
        // Sorting on textId with the default-locale collator follows language rules rather than
        // raw char codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(items, new Comparator<LogChooseFileTypeItem>() {
            @Override
            public int compare(LogChooseFileTypeItem a, LogChooseFileTypeItem b) {
                return collator.compare(a.textId, b.textId);
            }
        });
        return items;
    }
}
