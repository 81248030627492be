/*
 * Keeps two running byte totals, one for files whose group name resolves to an installed package
 * and one for all other files. It turns these totals into notification titles, highlight ranges
 * and icons. recordFileSize also remembers the label of the last app it resolved, and the
 * app-files title shows that label. The totals persist in the singleton until the reset methods
 * clear them. openLogActivity opens the splash activity with a bundle asking it to show the file
 * log for a key.
 */
package app.analysis;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelvorix.android.biz.cards.cardfactory.CardRepository;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

public class LandingSceneNotifier {

    private static LandingSceneNotifier instance;

    private long appFilesSize = 0;
    private long unknownFilesSize = 0;
    private FexApplication context;
    private String appLabel = "";
    public static String appFilesLogKey = "loggerLandingSceneNotificationbarAppFiles";
    public static String unknownFilesLogKey = "loggerLandingSceneNotificationbarUnknownFiles";

    private LandingSceneNotifier() {
        context = FexApplication.getInstance();
    }

    public static LandingSceneNotifier getInstance() {
        if (instance == null) {
            synchronized (LandingSceneNotifier.class) {
                if (instance == null) {
                    instance = new LandingSceneNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Null and zero-size files are ignored. The group name is treated as a package name.
     */
    public void recordFileSize(FileEntity file) {
        if (file == null)
            return;
        AppLog.logError("filesSizeCount", "file name:" + file.getName());
        PackageInfo packageInfo = getPackageInfoOrNull(file.getGroupName());
        long fileSize = file.getSize();

        if (fileSize == 0) {
            return;
        }

        if (packageInfo != null) {
            // Bytes are added before the label lookup, so if the lookup fails, the bytes still
            // count and appLabel keeps its previous value. For example, files from A (3 MB) and
            // then B (2 MB) give 5 MB labelled B.
            appFilesSize += fileSize;

            try {
                PackageManager pm = FexApplication.getInstance().getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(packageInfo.packageName, 0);
                // A label that is not a String throws ClassCastException here, and the catch
                // swallows it.
                appLabel = (String) pm.getApplicationLabel(ai);
            } catch (Exception ignore) {

            }

        } else {
            unknownFilesSize += fileSize;

        }
    }

    public void resetAppFilesSize() {
        appFilesSize = 0;
    }

    public void resetUnknownFilesSize() {
        unknownFilesSize = 0;
    }

    public void openLogActivity(String logKey) {
        CardRepository.getInstance().onKeyRemoved("lib_log");

        Intent intent = buildLogIntent(logKey);
        FexApplication.getInstance().startActivity(intent);
    }

    private Intent buildLogIntent(String logKey) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "show_file_log");
        bundle.putBoolean("showAd", true);
        bundle.putString("input", logKey);
        Intent intent = new Intent(context, NewSplashActivity.class);
        // NEW_TASK is required because the start comes from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_extra_bundle", bundle);
        return intent;
    }

    /**
     * Any failure, including an unknown package name, yields null, so the file counts as unknown.
     */
    private PackageInfo getPackageInfoOrNull(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info;
        } catch (Exception ignore) {

        }
        return null;
    }

    public float getAppFilesSize() {
        return appFilesSize;
    }

    public float getUnknownFilesSize() {
        return unknownFilesSize;
    }

    public String getAppFilesTitle() {
        // The template takes the app label first, then the formatted size.
        String template = SceneHelper.getString(R.string.logger_landing_page_noti_title_apk_files);
        String sizeText = FormatUtils.formatFileSize(appFilesSize);
        return String.format(template, appLabel, sizeText);
    }

    public String getUnknownFilesTitle() {
        String template = SceneHelper.getString(R.string.logger_landing_page_noti_title_unknown_files);
        String sizeText = FormatUtils.formatFileSize(unknownFilesSize);
        return String.format(template, sizeText);
    }

    public int[] getAppFilesHighlightRange() {
        int[] range = new int[2];
        String title = getAppFilesTitle();
        String sizeText = FormatUtils.formatFileSize(appFilesSize);
        // The range comes from searching the title for the size text. indexOf finds the first
        // occurrence, so the range points at the label if the label contains the same text. For
        // example, title "App 5 MB" with size "5 MB" gives [4, 8]. If the text is absent, the
        // range is [-1, length - 1].
        range[0] = title.indexOf(sizeText);
        range[1] = range[0] + sizeText.length();
        return range;
    }

    public int[] getUnknownFilesHighlightRange() {
        int[] range = new int[2];
        String title = getUnknownFilesTitle();
        String sizeText = FormatUtils.formatFileSize(unknownFilesSize);
        // Same search as the app-files range, against the unknown-files title.
        range[0] = title.indexOf(sizeText);
        range[1] = range[0] + sizeText.length();
        return range;
    }

    public int getAppFilesIconRes() {
        return R.drawable.icon_nt_appfiles;
    }

    public int getUnknownFilesIconRes() {
        return R.drawable.icon_nt_newfiles;
    }
}
