/*
 * Keeps the flags, counters and timestamps of several features in the inherited PreferenceStore,
 * each under its own string key, and holds no feature state in fields. Most methods pair a getter
 * and a setter on one key, and the getter's default gives the first-run behaviour before anything
 * was written. Small private helpers build keys from a kind or type string, so related values
 * follow one naming pattern. A few methods derive values from several keys, such as the junk size
 * and the notification-bar state. Others reach beyond the store to ResidentToolbarPrefs,
 * DailyCounter and TransferManager.
 */
package com.pelvorix.android.pop;

import com.pelvorix.android.util.DailyCounter;

import app.analysis.ResidentToolbarPrefs;

import java.util.Set;

/**
 * Feature settings and run-time state of the newer modules (new-file notices, auto backup,
 * premium promotions, tips and guides), with generic typed access for keys used directly.
 */
public class FeatureSettings extends PreferenceStore {

    /** Set types the floating new-file notice covers; written by the settings screen too. */
    public static final String KEY_NEW_FILE_NOTIFY_SET = "new_file_notify_setting";
    /** Set types the notification-bar notice covers. */
    public static final String KEY_NOTIFICATION_BAR_SET = "new_file_notificationbar_setting";
    /** Present once the user changed a new-file notice setting himself. */
    public static final String KEY_NOTIFY_SET_BY_USER = "key_new_file_notify_setting";

    /**
     * Read by getLaunchCount and bumped by increaseLaunchCount through increaseCount, so both use
     * the same key.
     */
    private static final String KEY_LAUNCH_COUNT = "launch_count";

    /**
     * Created lazily by getInstance, so every caller works on one shared object.
     */
    private static FeatureSettings instance;

    /**
     * Synchronized so two threads calling first at the same time cannot create two instances;
     * later calls return the stored one.
     */
    public static synchronized FeatureSettings getInstance() {
        if (instance == null) {
            instance = new FeatureSettings();
        }
        return instance;
    }

    /**
     * Generic setter for a key a caller already knows, such as one of the public KEY_ constants.
     */
    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * Writes the same way as setStringSet; both forward to putStringSet unchanged.
     */
    public void saveStringSet(String key, Set<String> value) {
        putStringSet(key, value);
    }

    public void setStringSet(String key, Set<String> value) {
        putStringSet(key, value);
    }

    // ----------------- launch, permission and guides -----------------

    /** Number of app starts; 0 until the first start has been counted. */
    public int getLaunchCount() {
        // Default 0 means a store where no start was ever counted reads as zero starts.
        return getInt(KEY_LAUNCH_COUNT, 0);
    }

    /** Counts one more app start. */
    public void increaseLaunchCount() {
        increaseCount(KEY_LAUNCH_COUNT);
    }

    /** Adds one to the count kept under key, which is 0 before the first. */
    private void increaseCount(String key) {
        // Reads with default 0 and writes back one more, so the first call stores 1; at
        // Integer.MAX_VALUE the int addition wraps to Integer.MIN_VALUE.
        putInt(key, getInt(key, 0) + 1);
    }

    /** Whether the splash keeps asking for the storage permission; on until the user opts out. */
    public boolean isPermissionRetain() {
        // Defaults to true, so the permission request stays on until setPermissionRetain(false)
        // writes the key.
        return getBoolean("permission_retain", true);
    }

    /** Notes that a device's detail dialog was shown, by the device's name. */
    public void setDeviceDialogShown(String deviceName, boolean shown) {
        // One key per device, e.g. "device_dialog_shown_" followed by the name; a null name
        // becomes the text "null" in the key by string concatenation.
        putBoolean("device_dialog_shown_" + deviceName, shown);
    }

    public void setPermissionRetain(boolean retain) {
        putBoolean("permission_retain", retain);
    }

    public boolean isGuideDisabled() {
        return getBoolean("new_file_guide_disabled", false);
    }

    public void setShowHoriGuide(boolean show) {
        putBoolean("show_hori_guide", show);
    }

    /** Whether the home guide (the horizontal-scroll guide) is still to be shown. */
    public boolean isHomeGuideEnabled() {
        // Same key that setShowHoriGuide writes; the default true shows the guide until something
        // stores false.
        return getBoolean("show_hori_guide", true);
    }

    public void setHomeGuideShown() {
        // Stores false on the key isHomeGuideEnabled reads, so the guide stops from then on.
        setShowHoriGuide(false);
    }

    public void setShowHoriGuideTip(boolean show) {
        putBoolean("show_hori_guide_tip", show);
    }

    public void setShowLocalAutoBackupGuide(boolean show) {
        putBoolean("show_local_auto_backup_guide", show);
    }

    /** Whether the local page still shows its auto backup banner (once). */
    public boolean isAutoBackupGuideEnabled() {
        // Shares its key with setShowLocalAutoBackupGuide; the default true means the banner shows
        // until false is written.
        return getBoolean("show_local_auto_backup_guide", true);
    }

    public boolean isPopdeskTipsShow() {
        return getBoolean("popdesk_tips_show", false);
    }

    public boolean isPushTipsShow() {
        return getBoolean("push_tips_show", false);
    }

    public void setWhatsNewVersion(String version) {
        putString("whats_new_version", version);
    }

    public void setWhatsNewVersionCode(int versionCode) {
        putInt("whats_new_version_code", versionCode);
    }

    /** True until markUnlockDialogShown is called. */
    public boolean isUnlockDialogFirstShow() {
        return getBoolean("unlock_dialog_first_show", true);
    }

    public void markUnlockDialogShown() {
        putBoolean("unlock_dialog_first_show", false);
    }

    public void setAnalysisClickTime(long time) {
        putLong("analysis_click_time", time);
    }

    /** 1 when the last splash showed an ad of the splash channel, 0 otherwise. */
    public int getSplashAdType() {
        // Defaults to 0 when no splash has stored a type yet.
        return getInt("splash_ad_type", 0);
    }

    // ----------------- new-file notices -----------------

    public boolean isNewFileFloatEnabled() {
        // Defaults to true, unlike the notification-bar notice, which starts off.
        return getBoolean("new_file_float_enabled", true);
    }

    public void setNewFileFloatEnabled(boolean enabled) {
        putBoolean("new_file_float_enabled", enabled);
    }

    /** Off until the user or the new-file guide turns it on. */
    public boolean isNewFileNotificationEnabled() {
        return getBoolean("new_file_notification_enabled", false);
    }

    public void setNewFileNotificationEnabled(boolean enabled) {
        putBoolean("new_file_notification_enabled", enabled);
    }

    public boolean isNewFileNotifySetByUser() {
        // Read with default false, so the flag counts only after markNewFileNotifySetByUser writes
        // true.
        return getBoolean(KEY_NOTIFY_SET_BY_USER, false);
    }

    public void markNewFileNotifySetByUser() {
        putBoolean(KEY_NOTIFY_SET_BY_USER, true);
    }

    /** Marks that the user chose the notification-bar setting, so defaults no longer change it. */
    public void markNotificationSetByUser() {
        // Writes a key other than KEY_NOTIFY_SET_BY_USER, so isNewFileNotifySetByUser does not
        // read this flag.
        putBoolean("new_file_notification_set_by_user", true);
    }

    /** Set when the user turned the notification-bar notice off for good. */
    public boolean isNewFileNotificationDisabledForever() {
        return getBoolean("new_file_notification_disabled_forever", false);
    }

    /** The notification bar's storage notification (ResidentToolbarPrefs), on or off. */
    public void setNewFileNotificationBarEnabled(boolean enabled) {
        // Keeps no value in this store; the state goes straight to ResidentToolbarPrefs.
        ResidentToolbarPrefs.setEnabled(enabled);
    }

    /**
     * Re-reads the notification-bar state after its type set was changed directly: on while the
     * set has any type, unless it was turned off for good.
     */
    public void refreshNotificationBarSetting() {
        // Null when the set was never stored; the next line treats that like an empty set.
        Set<String> types = getStringSet(KEY_NOTIFICATION_BAR_SET);
        // Example: set {"image"} with no forever flag gives true; an empty or absent set, or the
        // forever flag, gives false.
        boolean enabled = !isNewFileNotificationDisabledForever() && types != null && !types.isEmpty();
        // Pushes the derived state to ResidentToolbarPrefs, so calling this after writing
        // KEY_NOTIFICATION_BAR_SET directly brings the bar in line with the set.
        setNewFileNotificationBarEnabled(enabled);
    }

    /** Whether the notification-bar type dialog stored its selection (its default once shown). */
    public boolean isDefaultNotificationBarTypesShown() {
        // Checks only that the key exists, so even an empty stored set counts as shown.
        return hasKey(KEY_NOTIFICATION_BAR_SET);
    }

    /** Whether the last remote new-file config came with its settings (NewFileNotifyConfig). */
    public boolean isNotificationBarTypesUpdatedByCms() {
        return getBoolean("key_new_file_notify_cms_get_success", false);
    }

    /** When the floating new-file notice was last shown, 0 if never. */
    public long getLastFloatShowTime() {
        // The default 0 lets callers that measure time since the last show treat a never-shown
        // notice as long overdue.
        return getLong("new_file_float_last_show_time", 0L);
    }

    public void setLastFloatShowTime(long time) {
        putLong("new_file_float_last_show_time", time);
    }

    /** Id of the new-file notification last posted, or defValue when none was. */
    public int getLastNotificationId(int defValue) {
        // The caller picks the default, so it can tell "none posted yet" from any real id.
        return getInt("new_file_last_notification_id", defValue);
    }

    public void setLastNotificationId(int id) {
        putInt("new_file_last_notification_id", id);
    }

    /** When a new file last counted as a media scan, 0 if never. */
    public long getLastScanTime() {
        return getLong("media_last_scan_time", 0L);
    }

    public void updateLastScanTime() {
        // Stamps the current wall-clock time; this is the media scan key, separate from the junk
        // cleaner's clean_last_scan_time.
        putLong("media_last_scan_time", System.currentTimeMillis());
    }

    // ----------------- tips on the log page -----------------

    public boolean isFloatLogTipClosed() {
        // The float and notify tips share the private helpers below and differ only in the kind
        // string passed.
        return isLogTipClosed("float");
    }

    public void closeFloatLogTip() {
        closeLogTip("float");
    }

    public int getFloatLogTipCount() {
        return getLogTipCount("float");
    }

    public void increaseFloatLogTipCount() {
        increaseLogTipCount("float");
    }

    public boolean isNotifyLogTipClosed() {
        return isLogTipClosed("notify");
    }

    public void closeNotifyLogTip() {
        closeLogTip("notify");
    }

    public int getNotifyLogTipCount() {
        return getLogTipCount("notify");
    }

    public void increaseNotifyLogTipCount() {
        increaseLogTipCount("notify");
    }

    // The state of the log tip of one kind ("float" or "notify") is kept under
    // "log_tip_<kind>_closed" and "log_tip_<kind>_count".

    private boolean isLogTipClosed(String kind) {
        // With kind "float" this reads "log_tip_float_closed"; an unclosed tip reads false.
        return getBoolean("log_tip_" + kind + "_closed", false);
    }

    private void closeLogTip(String kind) {
        putBoolean("log_tip_" + kind + "_closed", true);
    }

    private int getLogTipCount(String kind) {
        return getInt("log_tip_" + kind + "_count", 0);
    }

    private void increaseLogTipCount(String kind) {
        increaseCount("log_tip_" + kind + "_count");
    }

    // ----------------- auto backup -----------------

    public boolean isImageAutoBackupEnabled() {
        return getBoolean("auto_backup_image_enabled", false);
    }

    public boolean isVideoAutoBackupEnabled() {
        return getBoolean("auto_backup_video_enabled", false);
    }

    public boolean isAudioAutoBackupEnabled() {
        return getBoolean("auto_backup_audio_enabled", false);
    }

    public boolean isFolderAutoBackupEnabled() {
        return getBoolean("auto_backup_folder_enabled", false);
    }

    /** Last known state of the backup of one type (1 image, 2 video, 3 audio, 4 folder). */
    public void setAutoBackupState(int type, int state) {
        // Example: type 2 with state 5 stores 5 under "auto_backup_state_2"; any int type is
        // accepted.
        putInt("auto_backup_state_" + type, state);
    }

    /** The state setAutoBackupState kept for the type, -1 when none. */
    public int getTaskState(int type) {
        // The default -1 tells a type with no stored state apart from any state setAutoBackupState
        // wrote.
        return getInt("auto_backup_state_" + type, -1);
    }

    /** Whether the backup settings still show their one-time steps dialog. */
    public boolean shouldShowStepDialog() {
        return getBoolean("auto_backup_step_dialog_pending", true);
    }

    public void clearStepDialogPending() {
        putBoolean("auto_backup_step_dialog_pending", false);
    }

    public long getLastImageBackupTime() {
        // The four types share getLastBackupTime and setLastBackupTime, so only the type string
        // differs.
        return getLastBackupTime("image");
    }

    public void setLastImageBackupTime(long time) {
        setLastBackupTime("image", time);
    }

    public long getLastVideoBackupTime() {
        return getLastBackupTime("video");
    }

    public void setLastVideoBackupTime(long time) {
        setLastBackupTime("video", time);
    }

    public long getLastAudioBackupTime() {
        return getLastBackupTime("audio");
    }

    public void setLastAudioBackupTime(long time) {
        setLastBackupTime("audio", time);
    }

    public long getLastFolderBackupTime() {
        return getLastBackupTime("folder");
    }

    public void setLastFolderBackupTime(long time) {
        setLastBackupTime("folder", time);
    }

    /** When the backup of one type ("image", "video", "audio", "folder") last ran, 0 if never. */
    private long getLastBackupTime(String type) {
        // Example: "video" reads "auto_backup_last_video"; the pattern matches setLastBackupTime.
        return getLong("auto_backup_last_" + type, 0L);
    }

    private void setLastBackupTime(String type, long time) {
        putLong("auto_backup_last_" + type, time);
    }

    /** The folder (records) auto backup, read by isFolderAutoBackupEnabled. */
    public void setBackupRecordsEnabled(boolean enabled) {
        // The method name and the key it writes differ; the pairing of setter and getter goes by
        // key.
        putBoolean("auto_backup_folder_enabled", enabled);
    }

    /** The audio auto backup, read by isAudioAutoBackupEnabled. */
    public void setBackupSettingsEnabled(boolean enabled) {
        putBoolean("auto_backup_audio_enabled", enabled);
    }

    /** The video auto backup, read by isVideoAutoBackupEnabled. */
    public void setBackupMemoryEnabled(boolean enabled) {
        putBoolean("auto_backup_video_enabled", enabled);
    }

    /** The picture auto backup, read by isImageAutoBackupEnabled. */
    public void setBackupPictureEnabled(boolean enabled) {
        putBoolean("auto_backup_image_enabled", enabled);
    }

    // ----------------- premium promotions and recall -----------------

    public void setHasPromotions(boolean hasPromotions) {
        putBoolean("premium_has_promotions", hasPromotions);
    }

    public void setPromotionsTips(String tips) {
        putString("premium_promotions_tips", tips);
    }

    public void setRecallEnabled(boolean enabled) {
        putBoolean("recall_enabled", enabled);
    }

    public void setRecallInterval(int interval) {
        putInt("recall_interval", interval);
    }

    public void setRecallDailyLimit(int limit) {
        putInt("recall_daily_limit", limit);
    }

    public void setRecallTotalLimit(int limit) {
        putInt("recall_total_limit", limit);
    }

    public boolean isRecallEnabled() {
        return getBoolean("recall_enabled", false);
    }

    public int getRecallInterval() {
        return getInt("recall_interval", 0);
    }

    public int getRecallDailyLimit() {
        return getInt("recall_daily_limit", 0);
    }

    public int getRecallTotalLimit() {
        return getInt("recall_total_limit", 0);
    }

    /** Off once the user ticked "don't ask again" in the recall dialog. */
    public boolean isRecallPromptAllowed() {
        return getBoolean("recall_prompt_allowed", true);
    }

    public void setRecallPromptAllowed(boolean allowed) {
        putBoolean("recall_prompt_allowed", allowed);
    }

    public int getRecallDailyShowCount() {
        // The daily count lives in DailyCounter under the name "recall_show", not in this class's
        // own recall keys.
        return new DailyCounter("recall_show").getCount();
    }

    public int getRecallTotalShowCount() {
        return getInt("recall_total_show_count", 0);
    }

    /** Counts one more showing, today's and in all. */
    public void incrementRecallShowCount() {
        // Uses the same "recall_show" name that getRecallDailyShowCount reads, so the daily count
        // and this increment agree.
        new DailyCounter("recall_show").increment();
        // The total lives in this store and goes up together with the daily count on every call.
        increaseCount("recall_total_show_count");
    }

    public long getRecallLastShowTime() {
        return getLong("recall_last_show_time", 0L);
    }

    public void setRecallLastShowTime(long time) {
        putLong("recall_last_show_time", time);
    }

    public boolean hasRecallShownFromHome() {
        return getBoolean("recall_shown_from_home", false);
    }

    public void markRecallShownFromHome() {
        putBoolean("recall_shown_from_home", true);
    }

    /** The junk cleaner has scanned: when it last did. */
    public void markScanFinished() {
        // Wall-clock time that getJunkSize compares with the last clean time to decide whether the
        // last clean came after this scan.
        putLong("clean_last_scan_time", System.currentTimeMillis());
    }

    public void setLastScanTotalSize(long size) {
        putLong("clean_last_scan_size", size);
    }

    /** Adds to the size the junk cleaner has cleaned in all. */
    public void addCleanedSize(long size) {
        // Reads the running total with default 0 and adds size, so a negative size lowers the
        // total.
        putLong("clean_total_cleaned_size", getLong("clean_total_cleaned_size", 0) + size);
    }

    public void setLastCleanedSize(long size) {
        putLong("clean_last_cleaned_size", size);
    }

    public void setLastCleanTime(long time) {
        putLong("clean_last_clean_time", time);
    }

    public long getLastCleanTime() {
        return getLong("clean_last_clean_time", 0L);
    }

    /** The junk the cleaner's last scan found, less what a clean after that scan took. */
    public long getJunkSize() {
        // Starts from the size the last scan found, 0 if none was stored.
        long size = getLong("clean_last_scan_size", 0L);
        // Subtracts only when the last clean is at or after the last scan. Example: scan size 500
        // at time 100 and a clean of 200 at time 150 gives 300; a clean at time 80 leaves 500.
        // With nothing stored, both times are 0 and the equal case subtracts the default 0.
        if (getLastCleanTime() >= getLong("clean_last_scan_time", 0L)) {
            size -= getLong("clean_last_cleaned_size", 0L);
        }
        // Clamps to 0, so a clean larger than the scanned size never yields a negative junk size.
        return Math.max(0L, size);
    }

    /** Counts one more clean. */
    public void saveCleanRecord() {
        // Same read-plus-one pattern as increaseCount, written out here for the "clean_count" key.
        putInt("clean_count", getInt("clean_count", 0) + 1);
    }

    /** Whether a file was sent or received to or from another phone (the transfer history). */
    public boolean hasTransferHistory() {
        // Stores nothing here; the answer depends only on whether TransferManager's record list is
        // empty at the time of the call.
        return !app.analysis.TransferManager.getInstance().getRecords().isEmpty();
    }
}
