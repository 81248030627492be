/*
 * Builds an install intent: a local apk when one exists, otherwise the store page of this app.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents for installing or updating an app.
 */
public class AppIntentHelper {

    /**
     * Installs the downloaded apk when apkPath names one; otherwise opens the market page of this
     * app, where the update can be installed.
     */
    public static Intent createInstallIntent(Context context, String apkPath) {
        // isFile is false for a missing path or a folder, and either case leads to the market
        // page.
        if (apkPath != null && new File(apkPath).isFile()) {
            return IntentHelper.getInstallIntent(context, apkPath);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed so the intent can be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
