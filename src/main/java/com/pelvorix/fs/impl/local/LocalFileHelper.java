/*
 * Local storage helpers used outside the file system proper. They show the permission-denied
 * dialog and open the app's settings, and read and remount mounts through su. They also exchange
 * ints with a native peer and give handle-based RandomAccessFile access. Finally, they report
 * folder listings to LocalFileSearcher, stat files and open plain streams.
 */
package com.pelvorix.fs.impl.local;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;
import android.app.Activity;

/**
 * Helpers for local storage tasks.
 */
public class LocalFileHelper {

    /**
     * Explains a task that failed because storage access was denied (result code 17) and offers
     * the app's permission settings.
     */
    public static void showTaskDetail(final Context context) {
        // The positive button closes the dialog before the settings screen opens, so the dialog is
        // gone when the user returns.
        new BaseDialog.Builder(context)
                .setTitle(R.string.task_detail)
                .setMessage(R.string.sdcard_open_failed_permission_denied)
                .setPositiveButton(R.string.permissions_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAppSettings(context);
                    }
                })
                .setNegativeButton(R.string.confirm_cancel, null)
                .show();
    }

    private static void openAppSettings(Context context) {
        // "package:" with this app's name opens this app's own details screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no settings screen for apps on this device
        }
    }

    /**
     * A task was refused access to a folder: tells the user, with the task's details.
     */
    public static void handleAccessDenied(Activity activity) {
        // A dialog cannot attach its window to an activity that is finishing, so nothing is shown
        // then.
        if (!activity.isFinishing()) {
            showTaskDetail(activity);
        }
    }

    /** Where Android keeps su on a rooted device. */
    private static final String[] SU_PATHS = {"/system/xbin/su", "/system/bin/su"};

    /**
     * The first path this process can execute wins, /system/xbin before /system/bin; null when
     * neither can be executed.
     */
    private static String findSu() {
        for (String path : SU_PATHS) {
            if (new java.io.File(path).canExecute()) {
                return path;
            }
        }
        return null;
    }

    /**
     * The mounted file systems as (mount point, device, "ro" or "rw") triples, read from
     * /proc/mounts; null when it can't be read.
     */
    public static String[] getMounts() {
        // Each /proc/mounts line is "device mountpoint type options …". For "/dev/block/dm-0
        // /system ext4 ro,seclabel 0 0" the triple added is "/system", "/dev/block/dm-0", "ro".
        // Lines with fewer than four fields are skipped, so the result length is always a multiple
        // of three.
        java.util.List<String> mounts = new java.util.ArrayList<String>();
        try {
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader("/proc/mounts"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 4) {
                        mounts.add(parts[1]);
                        mounts.add(parts[0]);
                        // Only options starting with "ro" give "ro"; any other option list is
                        // reported as "rw".
                        mounts.add(parts[3].startsWith("ro") ? "ro" : "rw");
                    }
                }
            } finally {
                // Closed in finally so the reader is released even when a read throws.
                reader.close();
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return mounts.toArray(new String[mounts.size()]);
    }

    /** The triples of getMounts in one line, as the settings keep them. */
    public static String joinMounts(String[] mounts) {
        // Three entries "/system", "/dev/x", "ro" become "/system;/dev/x;ro".
        return android.text.TextUtils.join(";", mounts);
    }

    /**
     * Mounts each (mount point, device, mode) triple again with its mode, through su; without
     * root this throws.
     */
    public static void remount(String[] mounts) throws java.io.IOException, InterruptedException {
        String su = findSu();
        if (su == null) {
            throw new java.io.IOException("No root access");
        }
        // i + 2 < length stops at the last complete triple, so one or two trailing entries are
        // ignored.
        for (int i = 0; i + 2 < mounts.length; i += 3) {
            // For the triple "/system", "/dev/block/dm-0", "ro" this runs "mount -o remount,ro
            // /dev/block/dm-0 /system".
            Process p = Runtime.getRuntime().exec(new String[]{su, "-c",
                    "mount -o remount," + mounts[i + 2] + " " + mounts[i + 1] + " " + mounts[i]});
            // waitFor blocks until the command ends. The first non-zero exit stops the loop, and
            // the remounts already done stay in effect.
            if (p.waitFor() != 0) {
                throw new java.io.IOException("Remount failed: " + mounts[i]);
            }
        }
    }

    /**
     * Asks su for root (the system shows its prompt); false when the device has none or it was
     * refused.
     */
    public static boolean requestRoot(Context context, boolean prompt) {
        String su = findSu();
        if (su == null) {
            return false;
        }
        try {
            // Root counts as granted only when "id" under su exits with 0. Any failure to start or
            // wait, and any refusal, gives false, and the call blocks until su exits.
            return Runtime.getRuntime().exec(new String[]{su, "-c", "id"}).waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes an int as a native process reads it from a socket: 4 bytes, low byte first. */
    public static void writeInt(java.io.OutputStream out, int value) throws java.io.IOException {
        // 0x01020304 goes out as bytes 04 03 02 01. The flush lets the reader get all four bytes
        // now.
        out.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
        out.flush();
    }

    /** Reads an int as writeInt writes it; the end of the stream before 4 bytes is an error. */
    public static int readInt(java.io.InputStream in) throws java.io.IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // read gives 0–255 or -1, so no sign extension creeps in. The top byte shifted by 24
            // restores negative values written by writeInt.
            int b = in.read();
            if (b < 0) {
                throw new java.io.EOFException();
            }
            value |= b << (8 * i);
        }
        return value;
    }

    // The helper's file calls, for a file source that reads through it; handles are
    // RandomAccessFile objects of this process.

    /** Opens a file for reading and writing (reading only when it is read-only); null on failure. */
    public static Object openFile(String path) {
        try {
            java.io.File file = new java.io.File(path);
            // A missing file fails canWrite, so it is opened "r" and throws FileNotFoundException,
            // giving null. The file is therefore never created here.
            return new java.io.RandomAccessFile(file, file.canWrite() ? "rw" : "r");
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public static int read(Object handle, byte[] buffer, int offset, int length) throws java.io.IOException {
        // The handle must be one openFile returned, else the cast throws ClassCastException. The
        // return value is -1 at the end of the file.
        return ((java.io.RandomAccessFile) handle).read(buffer, offset, length);
    }

    /**
     * Moves to pos from the start (whence 0) or from the position now (whence 1); returns the new
     * position.
     */
    public static long seek(Object handle, long pos, int whence) throws java.io.IOException {
        java.io.RandomAccessFile file = (java.io.RandomAccessFile) handle;
        // Any whence other than 1 counts from the start. With the pointer at 100, whence 1 and pos
        // 20 give 120, while whence 0 gives 20. A negative result makes RandomAccessFile.seek
        // throw IOException.
        file.seek(whence == 1 ? file.getFilePointer() + pos : pos);
        return file.getFilePointer();
    }

    public static void close(Object handle) {
        try {
            ((java.io.RandomAccessFile) handle).close();
        } catch (java.io.IOException e) {
            // A failed close is only printed, so callers never see it.
            e.printStackTrace();
        }
    }

    /**
     * Lists a folder for LocalFileSearcher: the folder itself first, then each entry, each handed
     * to parseEntry with its mode ("drwxr-xr-x", "l" for a link), size, time in seconds and name.
     */
    public static void listDirectory(String path, Object state) {
        java.io.File dir = new java.io.File(path);
        LocalFileSearcher searcher = LocalFileSearcher.getInstance(null);
        // The folder itself is reported first. When listFiles gives null (not a folder, or
        // unreadable), it is the only entry reported.
        reportEntry(searcher, dir, state);
        java.io.File[] children = dir.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                reportEntry(searcher, child, state);
            }
        }
    }

    private static void reportEntry(LocalFileSearcher searcher, java.io.File file, Object state) {
        java.nio.file.Path path = file.toPath();
        // The link test comes first because isDirectory follows links; a link to a folder is
        // reported as 'l', not 'd'.
        char type = java.nio.file.Files.isSymbolicLink(path) ? 'l' : file.isDirectory() ? 'd' : '-';
        String mode;
        try {
            mode = java.nio.file.attribute.PosixFilePermissions.toString(java.nio.file.Files.getPosixFilePermissions(path));
        } catch (Exception e) {
            // Without POSIX attributes only the owner bits are known, from this process's own
            // access, and the group and other bits are always "------".
            mode = (file.canRead() ? "r" : "-") + (file.canWrite() ? "w" : "-") + (file.canExecute() ? "x" : "-") + "------";
        }
        // The time is in whole seconds, so 5999 ms gives 5. It is cast to int.
        searcher.parseEntry(type + mode, file.length(), (int) (file.lastModified() / 1000), 0, file.getName(), state);
    }

    /** The file as a listing reports it, or null when there is none. */
    public static LocalFileInfo getFileInfo(String path) {
        java.io.File file = new java.io.File(path);
        // Whether the path is a link is read here; the permissions stay unset.
        return file.exists() ? new LocalFileInfo(path, java.nio.file.Files.isSymbolicLink(file.toPath())) : null;
    }

    /** Size and time of a file, or null when there is none. */
    public static com.pelvorix.fs.FileStat getFileStat(String path) {
        java.io.File file = new java.io.File(path);
        // Unlike the listing, the time here stays in milliseconds.
        return file.exists() ? new com.pelvorix.fs.FileStat(file.length(), file.lastModified()) : null;
    }

    /** Renames the file, through the SD card's document access where the file system refuses. */
    public static boolean rename(String src, String dest) throws NativeException {
        // SdCardAccess is tried only when the plain rename returns false.
        return new java.io.File(src).renameTo(new java.io.File(dest)) || SdCardAccess.rename(src, dest);
    }

    public static java.io.InputStream getInputStream(String path) {
        try {
            // A missing or unreadable file gives null instead of an exception.
            return new java.io.FileInputStream(path);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public static java.io.OutputStream getOutputStream(String path) {
        try {
            // An existing file is truncated. Null comes back when the file cannot be opened, for
            // example when its folder is missing.
            return new java.io.FileOutputStream(path);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
