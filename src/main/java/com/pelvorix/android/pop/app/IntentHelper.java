package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.util.FileUriUtil;

import java.io.File;

/**
 * Intents for acting on local files.
 */
public class IntentHelper {

    public static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Opens the system installer on the apk at path. From Android 7 the file goes out as a
     * content uri that the installer may read.
     */
    public static Intent getInstallIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getFileUri(context, new File(path)), APK_MIME);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
