package app.analysis;

import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FormatUtils;

import java.util.Locale;

/**
 * The category of a file as the index numbers them (1 image, 2 audio, 3 video, 4 document,
 * 5 archive, 6 apk, 7 encrypted, 100 anything else), from its extension or else its path, and
 * whether a path lies in a cache or temp folder, whose files the new-file notice skips.
 */
public final class FileTypeDetector {

    private FileTypeDetector() {
    }

    /**
     * By the extension (with or without its dot); by the path's name when there is none.
     */
    public static int getCategory(String path, String extension) {
        if (!TextUtils.isEmpty(extension)) {
            return FileIndexManager.categoryOf(extension.startsWith(".") ? extension : "." + extension);
        }
        return path == null ? 100 : FileIndexManager.categoryOf(PathUtils.getFileName(path));
    }

    public static int getType(String path, String extension) {
        return getCategory(path, extension);
    }

    public static int getCategoryByPathAndExtension(String path, String extension) {
        return getCategory(path, extension);
    }

    public static int detectCategory(String path, String extension) {
        return getCategory(path, extension);
    }

    public static int resolveCategory(String path, String extension) {
        return getCategory(path, extension);
    }

    public static int getCategoryByPath(String path) {
        return getCategory(path, null);
    }

    public static int guessCategory(String path) {
        return getCategory(path, null);
    }

    /**
     * (the path lies in a cache folder, its files are watched): files of a cache folder are not.
     */
    public static Pair<Boolean, Boolean> checkCacheDir(String path) {
        return inFolder(path, "cache", ".cache");
    }

    /**
     * (the path lies in a temp folder, its files are watched): files of a temp folder are not.
     */
    public static Pair<Boolean, Boolean> checkTempDir(String path) {
        return inFolder(path, "tmp", "temp", ".tmp", ".temp");
    }

    /**
     * Tells by the folders below the path's storage root, so that a storage kept in a temp folder
     * does not count.
     */
    private static Pair<Boolean, Boolean> inFolder(String path, String... names) {
        String[] parts = FormatUtils.getRelativePath(path).toLowerCase(Locale.US).split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            for (String name : names) {
                if (parts[i].equals(name)) {
                    return new Pair<>(true, false);
                }
            }
        }
        return new Pair<>(false, true);
    }
}
