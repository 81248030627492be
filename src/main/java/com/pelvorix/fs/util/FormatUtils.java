/*
 * Formats sizes and counts as text, reads storage block figures, and cleans up file names and
 * paths. Most methods are standalone helpers. Several storage methods are aliases of getBlockStats
 * and return the same three-element array. A few file helpers create, read, copy or delete local
 * files.
 */
package com.pelvorix.fs.util;

import android.content.Context;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Sizes as text, storage space in blocks, and file name clean-up.
 */
public class FormatUtils {
    /**
     * Indexes match successive divisions by 1024; PB is the last unit, so larger sizes stay in PB
     * with bigger numbers.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};
    /** Characters no file name may hold on Android storages (FAT and the like). */
    private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * A byte count in the largest unit that keeps the number at 1 or more, with at most two
     * decimals and a dot: 0 gives "0 B", 1536 gives "1.5 KB", 1073741824 gives "1 GB". Negative
     * sizes are shown as 0 B.
     */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        double value = size;
        int unit = 0;
        // Divides until the value is below 1024: 1048576 divides twice to 1.0, unit 2, which gives
        // "1 MB" because "#.##" drops trailing zeros.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US fixes the decimal separator as a dot, whatever the device locale.
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + " " + UNITS[unit];
    }

    /** Same text as formatSize. */
    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    /** The number with its digits grouped by thousands, as "1,234,567". */
    public static String formatNumber(long number) {
        return java.text.NumberFormat.getIntegerInstance(Locale.US).format(number);
    }

    /**
     * A shorter size text for narrow places: the unit's letter and no decimals, as "2G" or
     * "512K". Negative sizes are shown as 0B.
     */
    public static String formatSizeCompact(long size) {
        if (size <= 0) {
            return "0B";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounding can reach 1024 within a unit: 1048063 bytes is about 1023.5 KB, which rounds to
        // "1024K".
        return Math.round(value) + UNITS[unit].substring(0, 1);
    }

    /** The bytes of the files together. */
    public static long summarize(java.util.List<? extends FileSystemEntry> files) {
        long total = 0;
        for (FileSystemEntry file : files) {
            // Negative sizes are counted as zero, so an unknown size does not reduce the total.
            total += Math.max(0, file.getSize());
        }
        return total;
    }

    /** A count with thousands commas: 1234567 gives "1,234,567". */
    public static String formatWithComma(long count) {
        return String.format(Locale.US, "%,d", count);
    }

    /**
     * A name made safe for a file: each of \ / : * ? " < > | and control characters becomes "_",
     * and surrounding spaces are trimmed. Null gives "".
     */
    public static String toValidFileName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Anything below 32 covers tab, newline and the other control characters: "a:b?\tc"
            // becomes "a_b__c".
            sb.append(c < 32 || INVALID_NAME_CHARS.indexOf(c) >= 0 ? '_' : c);
        }
        // Trimming happens after replacement, so a name made only of spaces comes back empty.
        return sb.toString().trim();
    }

    /**
     * Whether name can name a file, or a path ("/" parts it), as it is: not empty, not "." or
     * "..", and none of the other characters toValidFileName replaces.
     */
    public static boolean isValidFileName(String name) {
        // A "/" is swapped for "_" on the left side only because toValidFileName also turns it
        // into "_": "dir/a.txt" becomes "dir_a.txt" on both sides and passes, while " a" fails
        // because trimming changes it.
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.replace('/', '_').equals(toValidFileName(name));
    }

    /**
     * Makes the file at path, with its missing folders; the file, or null when it can't be made.
     */
    public static java.io.File createFile(String path) {
        java.io.File file = new java.io.File(path);
        java.io.File parent = file.getParentFile();
        try {
            // Short-circuits: an existing file is returned as is, a missing parent folder is
            // created first, and a path that is an existing folder makes createNewFile return
            // false, so null is returned.
            if ((parent == null || parent.isDirectory() || parent.mkdirs()) && (file.isFile() || file.createNewFile())) {
                return file;
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The text of a UTF-8 file; empty when it can't be read.
     */
    public static String readFile(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Same as PathUtils.getFileExtension: the extension without its dot, "" when none. */
    public static String getFileExtension(String path) {
        return PathUtils.getFileExtension(path);
    }

    /**
     * The path below its storage root, starting with "/": "/storage/emulated/0/DCIM/a.jpg" gives
     * "/DCIM/a.jpg" and the root itself gives "". A path on no storage root comes back as it is.
     */
    public static String getRelativePath(String path) {
        String root = PathUtils.getRootPath(path);
        if (root == null) {
            return path;
        }
        String normal = PathUtils.normalizePath(path);
        // The root string's length is cut from the normalised path: root "/storage/emulated/0" and
        // "/storage/emulated/0/DCIM" leave "/DCIM".
        String relative = normal.substring(root.length());
        // A lone "/" left over means the path is the root itself, which is reported as empty.
        return relative.equals("/") ? "" : relative;
    }

    /**
     * Block numbers of the storage a local path is on: {total blocks, free blocks, block size};
     * all 0 when it cannot be read.
     */
    public static long[] getBlockStats(String path) {
        long[] info = PathUtils.getStorageInfo(path);
        return info != null ? info : new long[]{0, 0, 0};
    }

    /** Same as getBlockStats: {total blocks, free blocks, block size}. */
    public static long[] getStorageStats(String path) {
        return getBlockStats(path);
    }

    /** Same as getBlockStats: {total blocks, free blocks, block size}. */
    public static long[] getStorageBlocks(String path) {
        return getBlockStats(path);
    }

    /**
     * Same as getBlockStats: {total blocks, free blocks, block size}, as the free-space scenes
     * read it (their baseline is "sdcard_available_memory").
     */
    public static long[] getStorageInfo(String path) {
        return getBlockStats(path);
    }

    /** getStorageInfo for the primary storage. */
    public static long[] getStorageInfo(Context context) {
        return getStorageInfo(PathUtils.getPrimaryStoragePath());
    }

    /** Block size of the storage a path is on, or 0 when it cannot be read. */
    public static long getBlockSize(String path) {
        return getBlockStats(path)[2];
    }

    /**
     * Blocks a file of this size takes, rounded up: 1 byte takes one block, 0 bytes none. A block
     * size of 0 or less counts the bytes themselves.
     */
    public static long toBlockCount(long size, long blockSize) {
        if (size <= 0) {
            return 0;
        }
        if (blockSize <= 0) {
            return size;
        }
        // Integer ceiling division: 5000 bytes with 4096-byte blocks gives (5000 + 4095) / 4096 =
        // 2.
        return (size + blockSize - 1) / blockSize;
    }

    /**
     * A cloud file or folder with a public share link, which its file system keeps in the
     * "public_share_link" extra.
     */
    public static boolean isShared(FileSystemEntry entry) {
        Object link = entry.getExtra("public_share_link");
        // A missing value, a non-String value or an empty string all count as not shared.
        return link instanceof String && ((String) link).length() > 0;
    }

    /** Closes a stream, cursor or other closeable, ignoring null and errors. */
    public static void closeQuietly(java.io.Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }

    /** A short random name part, for temporary files. */
    public static String randomPrefix() {
        // Masking off the sign bit keeps the base-36 text free of a leading "-".
        return Long.toString(new java.util.Random().nextLong() & Long.MAX_VALUE, 36);
    }

    /** A file of the app's own storage at a relative path ("tmp/a.zip"); its folder is made. */
    public static java.io.File getStorageFile(String relativePath) {
        java.io.File base = com.pelvorix.android.pop.FexApplication.getInstance().getExternalFilesDir(null);
        // Falls back to internal app storage when external app storage is unavailable.
        if (base == null) {
            base = com.pelvorix.android.pop.FexApplication.getInstance().getFilesDir();
        }
        java.io.File file = new java.io.File(base, relativePath);
        // The result of mkdirs is not checked; the File is returned even if its folder could not
        // be made.
        file.getParentFile().mkdirs();
        return file;
    }

    /** Copies a stream into a file, replacing it, and closes the stream. */
    public static void copyStream(java.io.InputStream in, java.io.File target) throws java.io.IOException {
        // Opened before the try, so if the target cannot be opened the input stream is left open.
        java.io.OutputStream out = new java.io.FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The input is closed even when a read or write fails, and the output is closed last,
            // where its own error still propagates.
            closeQuietly(in);
            out.close();
        }
    }

    /** Deletes a file, or a folder with all it holds; false when something was left. */
    public static boolean deleteRecursively(java.io.File file) {
        java.io.File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (java.io.File child : children) {
                // Results of children are ignored; a child left behind shows up because the folder
                // delete below then fails.
                deleteRecursively(child);
            }
        }
        // A file that is already gone counts as deleted.
        return !file.exists() || file.delete();
    }
}
