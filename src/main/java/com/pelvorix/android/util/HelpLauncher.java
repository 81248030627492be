package com.pelvorix.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.file.android.filemanaget.R;

/**
 * Opens the user's mail app with a feedback message about this app: the subject names the app
 * and its version, the body starts with the device and Android version.
 */
public class HelpLauncher {

    public static void startFeedback(Context context) {
        String appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + version + " feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.about_feedback));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            AppLog.logWarn("HelpLauncher", "no mail app for feedback");
        }
    }

    public static void openFeedback(Context context) {
        startFeedback(context);
    }
}
