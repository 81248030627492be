/*
 * Builds an info dialog once from an app's ApplicationInfo and shows it on demand.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.AppFile;

import java.io.File;

/**
 * An installed app's details: its name, package, package file and size.
 */
public class AppInfoDialog {
    private final BaseDialog.Builder builder;

    public AppInfoDialog(Activity activity, AppFile app) {
        ApplicationInfo info = app.getAppInfo();
        String message = info.packageName + "\n" + info.sourceDir + "\n"
                + FormatUtils.formatSize(new File(info.sourceDir).length());
        builder = new BaseDialog.Builder(activity).setTitle(app.getName())
                .setMessage(message).setPositiveButton(R.string.confirm_ok, null);
    }

    public void show() {
        builder.show();
    }
}
