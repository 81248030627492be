/*
 * Opens what a card or social link points at. An installed app is launched; otherwise the user is
 * sent to an app store page, a plain URL view, or an in-app APK download that ends in an install
 * prompt. openAppLink picks the route, openMarket and openViewOrDownload try store and view
 * intents, and downloadApk is the last stop. Two static maps keyed by download URL are shared
 * across all calls: one holds downloads in progress, the other the file path of each finished
 * download. Together they stop a second tap from starting a duplicate download and let a finished
 * APK be installed again from disk.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.ui.notification.TaskNotifier;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import app.analysis.CmsCard;
import app.analysis.DownloadTask;
import app.analysis.RecommendCard;
import app.analysis.Task;
import app.analysis.TaskStatusListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppLinkOpener {

    /**
     * Downloads in progress, keyed by APK URL. An entry exists from just before start() until the
     * task's status listener reports status 4 or 5.
     */
    private static Map<String, DownloadTask> downloadTasks = new HashMap<>();
    /**
     * File paths of finished downloads, keyed by APK URL. Entries are kept for the life of the
     * process, so the same URL is installed from disk instead of being fetched again.
     */
    private static Map<String, String> downloadedPaths = new HashMap<>();

    /**
     * Only RecommendCard instances carry package, URL and market data; any other card type is
     * ignored.
     */
    public static void openCard(Activity activity, CmsCard card) {
        if (card instanceof RecommendCard) {
            RecommendCard rcard = (RecommendCard) card;
            openAppLink(activity, rcard.getPackageName(), rcard.getDownloadUrl(), rcard.getMarket());
        }
    }

    public static void openAppLink(Activity context, String packageName, String downloadUrl, int market) {
        try {
            if (TextUtils.isEmpty(packageName) || packageName.trim().length() == 0) {
                Toaster.showResource(context, R.string.market_not_found, Toast.LENGTH_LONG);
                return;
            }
            boolean installed = isAppInstalled(packageName);
            if (installed) {
                launchApp(context, packageName);
            } else if (1 == market) {
                openMarket(context, downloadUrl, packageName);
            } else if (downloadUrl.startsWith("market://")) {
                openMarket(context, downloadUrl, packageName);
            } else {
                downloadApk(context, downloadUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no URL, builds a market details link from the package name and shows the not-found
     * toast if nothing handles it. With a URL, it goes to openViewOrDownload when
     * FeatureCheck.isPlayStoreUnavailable() is true or the Play Store package is absent; otherwise
     * the URL is opened in the Play Store.
     */
    private static void openMarket(Context context, String url, String packageName) {
        final PackageManager pm = context.getPackageManager();
        if (url == null || url.trim().length() == 0) {
            try {
                Intent it = new Intent(Intent.ACTION_VIEW);
                String uri = "market://details?id=" + packageName;
                it.setData(Uri.parse(uri));
                context.startActivity(it);
            } catch (Exception e) {
                Toaster.showResource(context, R.string.market_not_found, Toast.LENGTH_LONG);
            }
        } else if (FeatureCheck.isPlayStoreUnavailable()) {
            openViewOrDownload(context, url, packageName);
        } else if (AppInfoUtils.isPackageInstalled("com.android.vending")) {
            // The Play Store's own launch intent already names its component, so setting
            // ACTION_VIEW and the URL on it sends the link straight to the store instead of
            // offering a chooser. If the store has no launch intent, nothing happens.
            Intent launchIntent = pm.getLaunchIntentForPackage("com.android.vending");
            if (launchIntent != null) {
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(url));
                context.startActivity(launchIntent);
            }
        } else {
            openViewOrDownload(context, url, packageName);
        }
    }

    /**
     * Only ActivityNotFoundException, raised when no app can view the URL, falls back to
     * downloading that same URL; other exceptions reach the caller.
     */
    private static void openViewOrDownload(Context context, String url, String packageName) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            downloadApk(context, url);
        }
    }

    /**
     * Uses the application's PackageManager, so no caller context is needed. getPackageInfo throws
     * NameNotFoundException for an absent package, which maps to false.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = FexApplication.getInstance().getPackageManager();
        boolean installed = false;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * A package with no launcher activity yields a null intent; in that case nothing is started
     * and no message is shown.
     */
    private static void launchApp(Context context, String packageName) {
        PackageManager pm = FexApplication.getInstance().getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (null != launchIntent) {
            context.startActivity(launchIntent);
        }
    }

    /**
     * Repeated calls for one URL are deduplicated. A download in progress makes the call a no-op,
     * and a remembered file that still exists is installed straight away. Only when neither holds
     * is a new task started into AppSettings' download directory.
     */
    private static void downloadApk(Context context, String apkUrl) {
        if (TextUtils.isEmpty(apkUrl)) {
            return;
        }
        if (downloadTasks.containsKey(apkUrl)) {
            return;
        }
        String path = downloadedPaths.get(apkUrl);
        // The existence check covers a file deleted since its download finished; in that case the
        // URL is downloaded again.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            installApk(path, context);
        } else {
            Toaster.showText(context, context.getString(R.string.card_download_toast), Toast.LENGTH_SHORT);
            String savePath = AppSettings.getInstance().getDownloadDir();
            final DownloadTask downloadTask = new DownloadTask(FileSystemManager.getInstance(context), apkUrl, savePath, false);
            // The context is cast to Activity for TaskNotifier, so any caller that reaches a new
            // download must pass an Activity.
            downloadTask.addProgressListener(new TaskNotifier((Activity) context, context.getString(R.string.action_download), downloadTask));
            downloadTask.addStatusListener(new TaskStatusListener() {
                @Override
                public void onTaskStatusChange(Task task, int oldStatus, int status) {
                    // Status 4 clears the in-progress entry, records the task's file path and
                    // starts the install. Status 5 only clears the entry, so a later tap can
                    // retry. Other statuses change nothing.
                    if (status == 4) {
                        downloadTasks.remove(apkUrl);
                        String path = downloadTask.getFilePath();
                        downloadedPaths.put(apkUrl, path);
                        installApk(path, context);
                    } else if (status == 5) {
                        downloadTasks.remove(apkUrl);
                    }
                }
            });
            // The task is registered before start(), so a second tap arriving while it runs
            // already finds the entry and returns.
            downloadTasks.put(apkUrl, downloadTask);
            downloadTask.start();
        }
    }

    /**
     * Builds a file-URI view intent with the APK MIME type, so an installer app handles it.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the one captured
     * by the download callback.
     */
    private static void installApk(String path, Context context) {
        File file = new File(path);
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(it);
    }

    /**
     * Returns silently on a null context or URL. When the Play Store is installed, its explicit
     * launch intent is reused with the URL, as in openMarket. Otherwise a plain view intent is
     * tried, and a missing handler is only printed.
     */
    public static void openStoreUrl(Context context, String url) {
        if (context == null || url == null) return;
        PackageManager pm = context.getPackageManager();
        if (AppInfoUtils.isPackageInstalled("com.android.vending")) {
            Intent launchIntent = pm.getLaunchIntentForPackage("com.android.vending");
            if (launchIntent != null) {
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(url));
                context.startActivity(launchIntent);
            }
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (context != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String buildFacebookUrl(String facebookId) {
        String facebookUrl = "https://www.facebook.com/" + facebookId;
        boolean facebookAppFound = false;
        String fburl = "fb://page/" + facebookId;
        facebookAppFound = isAppInstalled("com.facebook.katana");
        if (facebookAppFound) {
            facebookUrl = fburl;
        }
        return facebookUrl;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows any Context to start it. Failures, including a missing
     * handler, are printed and swallowed.
     */
    public static void openFacebookPage(Context context, String facebookId) {
        try {
            String facebookUrl = buildFacebookUrl(facebookId);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(facebookUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is appended as given, without encoding, so it must already be valid inside a URL
     * path; the same holds for video ids below.
     */
    public static void openYoutubeChannel(Context context, String channelId) {
        String url = "https://www.youtube.com/channel/" + channelId;
        openYoutubeUrl(context, url);
    }

    public static void openYoutubeVideo(Context context, String videoId) {
        String url = "https://www.youtube.com/watch?v=" + videoId;
        openYoutubeUrl(context, url);
    }

    /**
     * When the YouTube app is present, the intent names its UrlActivity directly, so that app
     * opens the link; otherwise any viewer may handle it. If either attempt throws, the catch
     * tries once more with the plain view intent.
     */
    private static void openYoutubeUrl(Context context, String url) {
        try {
            if (isAppInstalled("com.google.android.youtube")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                intent.setClassName("com.google.android.youtube", "com.google.android.youtube.UrlActivity");

                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }
}
