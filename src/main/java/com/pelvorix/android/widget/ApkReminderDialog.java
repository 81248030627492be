/*
 * When the dialog is confirmed, stores the chosen source apps as a set of package names under a
 * settings key. The parent dialog gets the selected items and the alert key. This class keeps the
 * selected and full lists itself, each replaced by an empty list when null, to work out what to
 * store.
 */
package com.pelvorix.android.widget;

import android.content.Context;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * After the log was filtered by source app, offers to limit new-file alerts to the same apps.
 */
public class ApkReminderDialog extends NewFileReminderDialog {
    /**
     * The key handed to the parent dialog.
     */
    public static final String ALERT_KEY = "key_log_set_apk_from_reminder_alert";
    private static final String APK_KEY = "new_file_apk_from_setting";

    private final ArrayList<LogChooseFileTypeItem> selected;
    private final ArrayList<LogChooseFileTypeItem> all;

    public ApkReminderDialog(Context context, ArrayList<LogChooseFileTypeItem> selected,
                             ArrayList<LogChooseFileTypeItem> all) {
        super(context, selected, ALERT_KEY);
        this.selected = selected != null ? selected : new ArrayList<LogChooseFileTypeItem>();
        this.all = all != null ? all : new ArrayList<LogChooseFileTypeItem>();
    }

    /**
     * Stores the chosen apps' packages; choosing every app stores no filter.
     */
    @Override
    protected void onConfirm() {
        // A set merges items that share a package and skips items without one, so its size can be
        // below the selected count.
        Set<String> packages = new HashSet<>();
        for (LogChooseFileTypeItem item : selected) {
            if (item.packageName != null) {
                packages.add(item.packageName);
            }
        }
        // Clearing the setting means no filter. With 5 apps in all, choosing all 5 stores null,
        // choosing 2 stores those two packages, and choosing none also stores null.
        if (packages.isEmpty() || packages.size() >= all.size()) {
            FeatureSettings.getInstance().putStringSet(APK_KEY, (Set<String>) null);
        } else {
            FeatureSettings.getInstance().putStringSet(APK_KEY, packages);
        }
    }
}
