/*
 * Builds, without starting them, the intents that open a local file: APKs go to the system
 * installer and everything else to a viewer for the file's MIME type. Both hand the file over
 * through FileUriUtil, with read permission granted to the receiving app.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUriUtil;

import java.io.File;

/**
 * Intents for acting on local files.
 */
public class IntentHelper {

    public static final String APK_MIME = "application/vnd.android.package-archive";

    /** The intent that opens a local file: the installer for an APK, else getViewIntent. */
    public static Intent buildOpenIntent(Context context, String path) {
        return FileTypeUtils.isApkFile(path) ? getInstallIntent(context, path) : getViewIntent(context, path);
    }

    /** ACTION_VIEW on the file at path, as a Uri the other app may read, with its extension's MIME type. */
    public static Intent getViewIntent(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getFileUri(context, file), FileExplorerActivity.getMimeType(file.getName()));
        // Without this grant the receiving app could not read a content uri for the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The app's own viewers tell an open from inside the app; its archive viewer takes the
        // archive by its path, so the archive page works on the file itself.
        intent.putExtra("islocalopen", true);
        if (FileTypeUtils.isSupportedArchive(path)) {
            // The archive path is added only for archive types the app supports.
            intent.putExtra(FileExplorerActivity.EXTRA_ARCHIVE, path);
        }
        return intent;
    }

    /**
     * Opens the system installer on the apk at path. From Android 7 the file goes out as a
     * content uri that the installer may read.
     */
    public static Intent getInstallIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getFileUri(context, new File(path)), APK_MIME);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a context that is not an activity, such as a service or a
        // receiver, needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
