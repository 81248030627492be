/*
 * Groups apps by the sensitive permissions of one type that they request. For each app, the
 * package manager supplies the requested permissions. A permission is kept only if the text asset
 * lists it and its parsed type matches. Each kept permission files the app under one group item
 * per permission name.
 */
package app.analysis;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.analysis.AppCacheHelper;
import com.pelvorix.fs.FileSystemEntry;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sensitive permissions of a kind (AppCacheHelper's types: 1 battery, 2 critical, 3
 * harassment, 4 privacy) that listed apps request, each with the texts of the permission assets
 * and the apps that request it.
 */
public class SensitivePermissionAnalysis {
    /** A permission's texts and icon, as its group row shows them. */
    public static class Permission {
        public String groupName;
        public int iconResId;
        public String description;
        public String customDescription;
        public String level;
    }

    /** A permission group: the permission's name, and its texts when the assets know it. */
    public static class AnalysisItem {
        public String name;
        public Permission permission;
    }

    /**
     * The permissions of that type that the apps request, in the order first met, each with its
     * apps in the order given.
     */
    public static Map<AnalysisItem, List<AnalysisData.AnalysisChild>> analyze(List<FileSystemEntry> apps, int type) {
        // Items are looked up by permission name so that every app requesting the same permission
        // lands in the same group. The returned map is keyed by the item object itself.
        Map<String, AnalysisItem> items = new LinkedHashMap<String, AnalysisItem>();
        Map<AnalysisItem, List<AnalysisData.AnalysisChild>> groups = new LinkedHashMap<AnalysisItem, List<AnalysisData.AnalysisChild>>();
        JSONObject texts = AppCacheHelper.loadPermissionsJson();
        // A missing app list or text asset gives an empty map, never null.
        if (apps == null || texts == null) {
            return groups;
        }
        PackageManager pm = FexApplication.getInstance().getPackageManager();
        for (FileSystemEntry app : apps) {
            PackageInfo info;
            try {
                // Every entry is cast to AppEntry. An app that is no longer installed throws
                // NameNotFoundException and is skipped.
                info = pm.getPackageInfo(((AppEntry) app).appInfo.packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            // requestedPermissions is null for a package that requests no permissions.
            if (info.requestedPermissions == null) {
                continue;
            }
            for (String name : info.requestedPermissions) {
                if (!texts.has(name)) {
                    continue;
                }
                AppCacheHelper.PermissionInfo parsed = AppCacheHelper.parsePermission(texts, name);
                if (parsed.type != type) {
                    continue;
                }
                AnalysisItem item = items.get(name);
                if (item == null) {
                    item = new AnalysisItem();
                    item.name = name;
                    item.permission = new Permission();
                    item.permission.groupName = parsed.key;
                    item.permission.iconResId = parsed.iconRes;
                    item.permission.description = parsed.des;
                    item.permission.customDescription = parsed.customDescription;
                    item.permission.level = parsed.level;
                    items.put(name, item);
                    groups.put(item, new ArrayList<AnalysisData.AnalysisChild>());
                }
                AnalysisData.AnalysisChild child = new AnalysisData.AnalysisChild();
                child.file = app;
                // Each child holds only the app entry; one app appears under every matching
                // permission it requests.
                groups.get(item).add(child);
            }
        }
        return groups;
    }
}
