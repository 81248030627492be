/*
 * Checks that a folder can be written before running a file operation on it, and otherwise only
 * shows a short failure toast.
 */
package com.pelvorix.fs.impl.local;

import android.app.Activity;
import android.widget.Toast;

import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

/**
 * Write access to a folder on removable storage before a file operation there: the operation
 * runs once the folder can be written; otherwise the user is told it cannot.
 */
public final class LocalAccessHelper {
    private LocalAccessHelper() {
    }

    /**
     * tag names the operation asking.
     */
    public static void requestAccess(String tag, Activity activity, String folder, Runnable onGranted) {
        // onGranted runs at once on the calling thread, never later; when the folder cannot be
        // written it does not run at all.
        if (PathUtils.isWritablePath(folder)) {
            onGranted.run();
        } else {
            Toaster.showResource(activity, R.string.operation_failed, Toast.LENGTH_SHORT);
        }
    }
}
