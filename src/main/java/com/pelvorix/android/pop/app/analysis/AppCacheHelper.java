/*
 * Gathers per-app details for an app-analysis screen: whether a package is installed, its process
 * count, its memory use and the summed size of its selected duplicate groups, plus text and icons
 * describing permissions. getCacheInfo does the lookup synchronously. loadCacheInfoAsync wraps it
 * in an AsyncTask, optionally refreshes the item through AnalysisManager first, and reports to a
 * CacheCallback on the main thread. Permission text comes from a localized JSON asset read by
 * loadPermissionsJson, and parsePermission turns its entries into PermissionInfo objects with an
 * icon chosen by getPermissionIcon.
 */
package com.pelvorix.android.pop.app.analysis;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.LocaleHelper;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.util.StreamUtils;
import com.file.android.filemanaget.R;

import app.analysis.AnalysisManager;
import app.analysis.AppStatsAnalyzer;
import app.analysis.DecoratedFileItem;
import app.analysis.DuplicateGroup;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AppCacheHelper {
    public static boolean isPackageInstalled(Context context, String str) {
        boolean z = true;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, so any exception
            // is logged and read as not installed.
            context.getPackageManager().getPackageInfo(str, 0);
        } catch (Exception e) {
            AppLog.logWarn(e.toString());
            z = false;
        }
        return z;
    }

    /**
     * Returns null for an empty package name, for a package the PackageManager cannot find, or on
     * any other failure; the async path reports null as uninstalled.
     */
    public static CacheInfo getCacheInfo(Context context, DecoratedFileItem decoratedFileItem) {
        CacheInfo cacheInfo;
        try {
            String pkgName = decoratedFileItem.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                return null;
            }
            // The result is unused; the call matters only because a missing package throws here,
            // before any process lookup runs.
            context.getPackageManager().getApplicationInfo(pkgName, 1152);
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            int[] pids = AppStatsAnalyzer.getProcessIds(services, procs, pkgName);
            // The process count is the number of pids AppStatsAnalyzer finds for the package among
            // the running services and processes.
            int processCount = pids.length;
            long memory = AppStatsAnalyzer.getMemorySize(am, services, procs, pkgName, pids);
            cacheInfo = new CacheInfo();
            // cacheSize starts at zero and adds only non-null, selected groups, so selected groups
            // of 4096 and 1024 bytes plus an unselected one of 500 give 5120. A null group list
            // leaves it at zero.
            cacheInfo.cacheSize = 0;
            cacheInfo.processCount = processCount;
            cacheInfo.memorySize = memory;
            List<DuplicateGroup> dups = decoratedFileItem.getGroups();
            if (dups != null) {
                for (DuplicateGroup dup : dups) {
                    if (dup != null && dup.isSelected()) {
                        cacheInfo.cacheSize += dup.getSize();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cacheInfo = null;
        }
        return cacheInfo;
    }

    @SuppressLint({"InlinedApi"})
    public static void loadCacheInfoAsync(final Context context, final DecoratedFileItem decoratedFileItem, final CacheCallback callback, final boolean skipUpdate) {
        AsyncTask<Void, Void, CacheInfo> task = new AsyncTask<Void, Void, CacheInfo>() {
            protected void onPostExecute(CacheInfo cacheInfo) {
                applyCacheInfo(cacheInfo);
            }

            protected CacheInfo doInBackground(Void... params) {
                return computeCacheInfo(params);
            }

            // Runs on the background thread. When skipUpdate is false the item is refreshed before
            // its groups are summed, so the sizes reflect that update.
            protected CacheInfo computeCacheInfo(Void... params) {
                if (!skipUpdate) {
                    AnalysisManager.getInstance().updateApp(decoratedFileItem);
                }
                return AppCacheHelper.getCacheInfo(context, decoratedFileItem);
            }

            protected void applyCacheInfo(CacheInfo cacheInfo) {
                if (callback != null) {
                    boolean isUninstall;
                    long cacheSize;
                    long memorySize;
                    int processCount;
                    // A null result means the package is missing or the lookup failed; both cases
                    // are reported as uninstalled with every count at zero.
                    if (cacheInfo == null) {
                        isUninstall = true;
                        cacheSize = 0;
                        memorySize = 0;
                        processCount = 0;
                    } else {
                        isUninstall = false;
                        processCount = cacheInfo.processCount;
                        cacheSize = cacheInfo.cacheSize;
                        memorySize = cacheInfo.memorySize;
                    }
                    AppLog.logDebug("appInfo", "isUninstalled = " + isUninstall + " , processCount = " + processCount + " , cacheSize = " + cacheSize + ", memorySize = " + memorySize);
                    callback.onResult(isUninstall, processCount, cacheSize, memorySize);
                }
            }
        };
        // onPreExecute runs synchronously on the caller's thread before the task starts, so it
        // always comes before onResult.
        if (callback != null) {
            callback.onPreExecute();
        }
        // executeOnExecutor exists from API 11. The thread pool lets several lookups run in
        // parallel instead of queuing on the serial default executor.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
    }

    public static JSONObject loadPermissionsJson() {
        // An explicit language code takes priority over the device country. For example, a null
        // code on a device with country TW selects the zh-Hant asset, and any value other than cn
        // or tw falls back to English.
        String country = LocaleHelper.languageCode == null ? Locale.getDefault().getCountry() : LocaleHelper.languageCode;
        AppLog.logVerbose("country = " + country + ",curr_lang = " + LocaleHelper.languageCode);
        AppLog.logVerbose("isChina = " + FeatureCheck.isChina());
        InputStream is = null;
        try {
            String assetName = "app_permissions_en.txt";
            if (country.equalsIgnoreCase("cn")) {
                assetName = "app_permissions_cn.txt";
            } else if (country.equalsIgnoreCase("tw")) {
                assetName = "app_permissions_zh-Hant.txt";
            }
            is = FexApplication.getInstance().getResources().getAssets().open(assetName);
            String json = StreamUtils.readText(is, "utf8");
            JSONObject jSONObject = new JSONObject(json);
            return jSONObject;
        } catch (Exception e) {
            return null;
        } finally {
            // Closing in finally releases the stream on both the success and the failure paths.
            if (is != null) {
                StreamUtils.closeQuietly(is);
            }
        }
    }

    public static PermissionInfo parsePermission(JSONObject obj, String key) {
        PermissionInfo info = new PermissionInfo();
        // With no JSON, a blank PermissionInfo is returned, with iconRes and type left at zero.
        if (obj == null) {
            return info;
        }
        try {
            obj = obj.getJSONObject(key);
            info.key = obj.getString("key");
            info.customDescription = obj.getString("cus_des");
            info.des = obj.getString("des");
            info.level = obj.getString("level");
            info.type = obj.getInt("type");
            info.iconRes = getPermissionIcon(info);
            return info;
        } catch (Exception e) {
            info.iconRes = R.drawable.icon_sensitive_permissions_safety;
            return info;
        }
    }

    public static int getPermissionIcon(PermissionInfo info) {
        if (info == null) {
            return R.drawable.icon_sensitive_permissions_safety;
        }
        // Types 1 to 4 map to specific icons; any other type, including zero, gets the safety
        // icon.
        switch (info.type) {
            case 1:
                return R.drawable.icon_sensitive_permissions_battery;
            case 2:
                return R.drawable.icon_sensitive_permissions_critical;
            case 3:
                return R.drawable.icon_sensitive_permissions_harassment;
            case 4:
                return R.drawable.icon_sensitive_permissions_privacy;
            default:
                return R.drawable.icon_sensitive_permissions_safety;
        }
    }

    /**
     * Result of getCacheInfo. cacheSize is the summed size of selected duplicate groups, not a
     * size reported by the system.
     */
    public static class CacheInfo {
        public long cacheSize;
        public int processCount;
        public long memorySize;
    }

    public interface CacheCallback {
        void onPreExecute();

        /**
         * Called on the main thread after the lookup. isUninstalled is true whenever getCacheInfo
         * returned null, including after errors.
         */
        void onResult(boolean isUninstalled, int processCount, long cacheSize, long memorySize);
    }

    /**
     * One entry of the permissions JSON. The key, des, cus_des, level and type values fill these
     * fields, and iconRes is derived from type.
     */
    public static class PermissionInfo {
        public String des;
        public String key;
        public String level;
        public String customDescription;
        public int iconRes;
        public int type;
    }
}
