/*
 * Builds Uris that hand local files to other apps, switching to the app's content provider form
 * where plain file Uris are refused.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.pelvorix.android.pop.app.FileContentProvider;

import java.io.File;

public class FileUriUtil {
    /** The file's content:// Uri through the app's provider, which other apps may be granted. */
    public static Uri getContentUri(Context context, File file) {
        return FileContentProvider.toCompatUri(file);
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileContentProvider.toCompatUri(file);
        }
        return Uri.fromFile(file);
    }
}
