/*
 * Tracks adb install failures per apk path so a dialog can show the reason later. Also builds and
 * normalizes device paths and tests whether a host port answers. The failure map is shared by all
 * threads and locked on itself. Paths are matched exactly as given.
 */
package com.pelvorix.fs.impl.adb;

import android.content.Context;

import app.analysis.FtpFileInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what adb answered when installing an apk on a device failed, so the failure dialog can
 * show it.
 */
public class AdbInstallHelper {

    /**
     * Key is the apk path as passed to recordFailure, value the trimmed adb output; reads and
     * writes both lock this map.
     */
    private static final Map<String, String> failures = new HashMap<String, String>();

    /**
     * Records the output of a failed install of the apk, e.g. "Failure [INSTALL_FAILED_...]".
     */
    public static void recordFailure(String apkPath, String output) {
        if (apkPath == null) {
            return;
        }
        synchronized (failures) {
            // Blank or null output clears an earlier record instead of storing an empty reason.
            if (output == null || output.trim().length() == 0) {
                failures.remove(apkPath);
            } else {
                failures.put(apkPath, output.trim());
            }
        }
    }

    /**
     * The failure reason recorded for the apk: the bracketed code when adb gave one, else its
     * whole answer; null when none was recorded.
     */
    public static String getFailureDetail(Context context, String apkPath) {
        String output;
        synchronized (failures) {
            output = apkPath == null ? null : failures.get(apkPath);
        }
        if (output == null) {
            return null;
        }
        // "Failure [INSTALL_FAILED_OLDER_SDK]" gives INSTALL_FAILED_OLDER_SDK; with no '[' or an
        // empty "[]", close is not past open + 1 and the whole output is returned.
        int open = output.indexOf('[');
        int close = output.indexOf(']', open + 1);
        if (open >= 0 && close > open + 1) {
            return output.substring(open + 1, close);
        }
        return output;
    }

    /** Whether the app can reach devices over ADB: an adb:// file system is registered. */
    public static boolean isAvailable() {
        return com.pelvorix.fs.FileSystemManager.getInstance().findFileSystem("adb://") != null;
    }

    /**
     * One form of a device path, so that the saved login of a device is found whichever way its
     * path was written: the device root ends in "/".
     */
    public static String normalizePath(String path) {
        return path == null || path.endsWith("/") ? path : path + "/";
    }

    /** A file on a remote device: its name in the folder location ("adb://host/dir/"). */
    public static class Info {
        public String name;
        public String label;
        public String location;
        public long size;
        public long lastModified;
        public int mode;
    }

    public static String buildPath(Info info) {
        return normalizePath(info.location) + info.name;
    }

    /**
     * The device path of an entry that the device's helper app listed: "adb://" and the path on
     * from its host.
     */
    public static String buildPath(FtpFileInfo file) {
        String path = file.getFullPath();
        return "adb://" + path.substring(path.indexOf("://") + 3);
    }

    /** Whether the host accepts a connection on the port within three seconds. */
    public static boolean canConnect(String host, int port) {
        try (Socket socket = new Socket()) {
            // Any IOException, including an unknown host, a refusal or the 3000 ms timeout, reads
            // as false.
            socket.connect(new InetSocketAddress(host, port), 3000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
