package com.pelvorix.android.pop.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils;

/**
 * Installed apps, app names, and the ways to get an app: store page or direct download.
 */
public class AppInfoUtils {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /** The app's label, or its package name when the label cannot be read. */
    public static String getAppName(PackageManager pm, ApplicationInfo info) {
        try {
            CharSequence label = pm.getApplicationLabel(info);
            if (!TextUtils.isEmpty(label)) {
                return label.toString();
            }
        } catch (Exception e) {
        }
        return info.packageName;
    }

    /** A package of this name is installed (enabled or not). Empty names give false. */
    /** The package an app archive holds; null when the file is none. */
    public static PackageInfo getArchiveInfo(PackageManager pm, String path) {
        return pm.getPackageArchiveInfo(path, 0);
    }

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            FexApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Same as isPackageInstalled. */
    public static boolean isAppInstalled(String packageName) {
        return isPackageInstalled(packageName);
    }

    /** Same as isPackageInstalled. */
    public static boolean isInstalled(String packageName) {
        return isPackageInstalled(packageName);
    }

    /** The Play Store is installed and turned on, so Play purchases can be made. */
    public static boolean isGooglePlayAvailable() {
        return !FeatureCheck.isPlayStoreUnavailable();
    }

    /**
     * Hands the url to the system download manager, saving into the public Download folder under
     * the url's last segment, with a notification while it runs and when done. When the download
     * manager is missing, the url is opened in a browser instead.
     */
    public static void startDownload(Context context, String url) {
        Uri uri = Uri.parse(url);
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm != null) {
                String name = PathUtils.getFileName(uri.getPath());
                if (TextUtils.isEmpty(name) || "/".equals(name)) {
                    name = "download";
                }
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                dm.enqueue(request);
                return;
            }
        } catch (Exception e) {
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens an app's store page. idType "pname" names a package (details page); any other type is
     * a store search "type:id", such as "pub:Name". A non-empty referrer is added as the
     * "referrer" parameter (already url-encoded). When no store app takes the link, fallbackUrl is
     * opened, or with webFallback the same page on the Play web site.
     *
     * @return true when some activity took a link
     */
    public static boolean openMarket(Context context, String id, String idType, String referrer, String fallbackUrl,
                                     boolean newTask, boolean webFallback) {
        String query = "pname".equals(idType) ? "details?id=" + Uri.encode(id) : "search?q=" + Uri.encode(idType + ":" + id);
        if (!TextUtils.isEmpty(referrer)) {
            query += "&referrer=" + referrer;
        }
        if (startView(context, "market://" + query, newTask)) {
            return true;
        }
        if (!TextUtils.isEmpty(fallbackUrl)) {
            return startView(context, fallbackUrl, newTask);
        }
        String web = "https://play.google.com/store/" + ("pname".equals(idType) ? "apps/" : "") + query;
        return webFallback && startView(context, web, newTask);
    }

    private static boolean startView(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens an app's store page (see openMarket) from any context. */
    public static boolean openInMarket(Context context, String id, String idType) {
        return openMarket(context, id, idType, null, null, !(context instanceof android.app.Activity), true);
    }

    /** Opens the page of an app at url (a store or web link). */
    public static boolean openAppDetail(Context context, String url) {
        return openUrl(context, url);
    }

    /** Opens url with the app that takes it, a browser for a web link. */
    public static boolean openUrl(Context context, String url) {
        return !TextUtils.isEmpty(url) && startView(context, url, !(context instanceof android.app.Activity));
    }
}
