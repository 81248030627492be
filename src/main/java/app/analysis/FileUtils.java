package app.analysis;

import android.os.StatFs;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers of the download library.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }

    /** Free bytes on the file system that holds the folder. */
    public static long getAvailableBytes(File root) {
        try {
            return new StatFs(root.getPath()).getAvailableBytes();
        } catch (Exception e) {
            return root.getUsableSpace();
        }
    }

    /** The folder exists afterwards, made with its parents when missing. */
    public static boolean ensureDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }
}
