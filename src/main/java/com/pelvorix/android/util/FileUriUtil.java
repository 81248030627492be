package com.pelvorix.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.pelvorix.android.pop.app.FileContentProvider;

import java.io.File;

public class FileUriUtil {
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileContentProvider.toCompatUri(file);
        }
        return Uri.fromFile(file);
    }
}
