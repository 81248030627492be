/*
 * Holds build-wide feature switches as public static fields that other code reads; most of them
 * can be changed at run time. It also names storage roots for display. getPathName is the only
 * method with logic; getStorageLabel and getPathDisplayName return its result under other names.
 */
package com.pelvorix.android.pop;

import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

/**
 * Features this build has, and the names storages are shown by.
 */
public class AppConfig {

    /** The "send files" feature and its home cards. */
    public static boolean fileSendEnabled = true;

    /** A launcher shortcut to the disk analysis is offered once. */
    public static boolean diskAnalysisShortcutEnabled = true;

    /** File icons show thumbnails only, without remnant overlays. */
    public static boolean skipThumbnailOverlay = false;

    /** Playing to Chromecast devices is turned off. */
    public static final boolean CAST_DISABLED = false;

    /** The screen that offers to clear an uninstalled app's leftover folders is left out. */
    public static boolean uninstallMonitorDisabled = false;

    /** The free-space toast after an app install is left out. */
    public static boolean disableInstallTip = false;

    /** The free-space screen started by the perf-notify action is left out. */
    public static boolean perfNotifyDisabled = false;

    /** Broadcast receivers ignore broadcasts that arrive before the application is ready. */
    public static boolean REQUIRE_READY = true;

    /** Whether the folder chooser of a move stays on the storage (mode -2). */
    public static boolean restrictedChooser = false;

    /** Whether the folder chooser of a gesture's "open folder" stays on the storage (mode -2). */
    public static boolean extendedFolderFilter = false;

    /** Whether the folder chooser of the startup windows stays on the storage (mode -2). */
    public static boolean extendedChooserMode = false;

    /** A tablet layout (wider dialogs); the phone layout here. */
    public static boolean isTablet = false;

    /** Hides "join a network" in the LAN share help. */
    public static boolean hideJoinNetwork = false;

    /**
     * Name of a storage root for the storage list: internal storage for the primary storage, SD
     * card for the other local roots, and "" for paths such as USB devices, which the callers
     * name from the device.
     */
    public static String getPathName(String path) {
        // null, USB and OTG paths get "" before any root lookup.
        if (path == null || PathUtils.isUsbPath(path) || PathUtils.isOtgPath(path)) {
            return "";
        }
        String root = PathUtils.getRootPath(path);
        // A path that PathUtils can't place under a known root is also left unnamed.
        if (root == null) {
            return "";
        }
        // Only the primary storage root counts as internal, and any other root found gets the SD
        // card name; both names come from string resources, so they follow the device language.
        boolean internal = root.equals(PathUtils.getPrimaryStoragePath());
        return FexApplication.getInstance().getString(internal ? R.string.storage_internal : R.string.storage_external);
    }

    public static String getStorageLabel(String path) {
        return getPathName(path);
    }

    public static String getPathDisplayName(String path) {
        return getPathName(path);
    }
}
