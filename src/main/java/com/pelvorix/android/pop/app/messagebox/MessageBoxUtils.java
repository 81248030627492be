/*
 * Small static helpers for the message box: checking whether external storage is mounted for
 * writing, checking through the package manager whether a package is installed, and writing a
 * bitmap to a file. The methods share no state and can be called in any order.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pelvorix.fs.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;

public class MessageBoxUtils {
    
    /**
     * Returns true only when the state equals MEDIA_MOUNTED, so any other state,
     * MEDIA_MOUNTED_READ_ONLY included, gives false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        }
        return true;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
    	// A null or empty package name returns false without asking the package manager.
    	if(packageName == null || "".equals(packageName)) {
    		return false;
    	}
    	try {
    		PackageManager pm = context.getPackageManager();
    		// getApplicationInfo throws NameNotFoundException for a package that is not installed,
    		// and the catch below turns that into false.
    		ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
    		return ai != null;
    	} catch (NameNotFoundException e) {
    		return false;
    	}
    }

    public static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        // A null or recycled bitmap writes nothing and creates no file. Any exception from opening
        // the stream or compressing is swallowed, so the caller gets no sign of failure.
        if(bitmap == null || bitmap.isRecycled()) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(format, quality, fos);
        } catch (Exception e) {
        } finally {
            // Runs on every path, so the stream is closed even when compress or the constructor
            // fails, and fos may still be null here.
            StreamUtils.closeQuietly(fos);
        }
    }
}
