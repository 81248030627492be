package com.pelvorix.android.pop;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.PathFileEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's settings (file display, copying, monitoring, download and backup places) and the
 * purchase state the billing code records.
 */
public class AppSettings extends PreferenceStore {

    /** Folder made under the backup account for automatic backups. */
    private static final String BACKUP_FOLDER = "AutoBackup";

    private static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    // ----------------- files and tasks -----------------

    public boolean isShowHiddenFiles() {
        return getBoolean("show_hidden_files", false);
    }

    /** Whether file index queries include hidden files; follows the hidden-files setting. */
    public boolean getQueryFlag() {
        return isShowHiddenFiles();
    }

    public boolean isRootEnabled() {
        return getBoolean("root_explorer_enabled", false);
    }

    /** Multi-threaded copying, the "multithread_copy_enabled" box of the download settings. */
    public boolean isFastCopyEnabled() {
        return getBoolean("multithread_copy_enabled", true);
    }

    /** Whether a finished task shows its result dialog. */
    public boolean isShowResultDialog() {
        return getBoolean("show_task_result_dialog", true);
    }

    /** Whether deleted local files go to the recycle bin (the delete dialog's box). */
    public boolean isRecycleBinEnabled() {
        return getBoolean("recycle_bin_enabled", true);
    }

    public void setRecycleBinEnabled(boolean enabled) {
        putBoolean("recycle_bin_enabled", enabled);
    }

    public boolean isPanelHidden() {
        return getBoolean("panel_hidden", false);
    }

    public void setPanelHidden(boolean hidden) {
        putBoolean("panel_hidden", hidden);
    }

    /** Download folder, by default the public Download folder of the primary storage. */
    public String getDownloadDir() {
        String dir = getString("download_dir", null);
        if (TextUtils.isEmpty(dir)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        return dir;
    }

    /** Same as getDownloadDir. */
    public String getDownloadPath() {
        return getDownloadDir();
    }

    /** Forgets the recent-file log: only files newer than now are listed from then on. */
    public void clearLogs() {
        putLong("log_start_time", System.currentTimeMillis());
    }

    /** Time the log was last cleared, or -1 if never. */
    public long getLogStartTime() {
        return getLong("log_start_time", -1L);
    }

    // ----------------- monitoring and .nomedia -----------------

    public void setRealTimeMonitorEnabled(boolean enabled) {
        putBoolean("real_time_monitor_enabled", enabled);
        if (enabled) {
            setRealTimeMonitorRestartPending(false);
        }
    }

    public boolean isRealTimeMonitorRestartPending() {
        return getBoolean("real_time_monitor_restart_pending", false);
    }

    public void setRealTimeMonitorRestartPending(boolean pending) {
        putBoolean("real_time_monitor_restart_pending", pending);
    }

    public boolean isHideNomediaEnabled() {
        return getBoolean("hide_nomedia_enabled", false);
    }

    public void setHideNomediaEnabled(boolean enabled) {
        putBoolean("hide_nomedia_enabled", enabled);
    }

    /** Turns on hiding of .nomedia folders (the unlocked feature) and clears its pending restart. */
    public void setNoMediaEnabled(boolean enabled) {
        setHideNomediaEnabled(enabled);
        if (enabled) {
            setNoMediaRestartPending(false);
        }
    }

    public boolean isNoMediaRestartPending() {
        return getBoolean("no_media_restart_pending", false);
    }

    public void setNoMediaRestartPending(boolean pending) {
        putBoolean("no_media_restart_pending", pending);
    }

    // ----------------- new-file notices -----------------

    /** Whether any new-file notice, floating or in the notification bar, is on. */
    public boolean isNewFileNotifyEnabled() {
        AppSettings2 settings = AppSettings2.getInstance();
        return settings.isNewFileFloatEnabled() || settings.isNewFileNotificationEnabled();
    }

    /** Whether limited mode may still show its guide to the new-file notice. */
    public boolean isLimitedModeGuideEnabled() {
        return getBoolean("limited_mode_guide_enabled", true);
    }

    public void setLastDailyReportTime(long time) {
        putLong("last_daily_report_time", time);
    }

    // ----------------- net disks and backup -----------------

    /** Signing in to a net disk in a web page instead of through Play services. */
    public boolean useWebOAuthLogin() {
        return getBoolean("use_web_oauth_login", false);
    }

    /** The PCS net disk's sign-in token, or null when nobody is signed in. */
    public String getPcsToken() {
        return getString("pcs_token", null);
    }

    /** The name of the PCS account saved at this index ("pcs_account_" + index), or null. */
    /** The cloud disk folder that downloads go to; null until one is set. */
    public String getPcsDownloadPath() {
        return getString("pcs_download_path", null);
    }

    public String getPcsAccount(long index) {
        return getString("pcs_account_" + index, null);
    }

    /** Makes the net disk account at baseUrl the one used for backups. */
    public void setNetDiskAccount(String baseUrl, String originalUrl) {
        putString("backup_account", baseUrl);
        putString("netdisk_url_" + baseUrl, originalUrl);
    }

    /** Adds a net disk account to the known network places. */
    public void addNetDiskPath(String baseUrl, String originalUrl) {
        Set<String> paths = getStringSet("netdisk_paths");
        if (paths == null) {
            paths = new HashSet<String>();
        }
        paths.add(baseUrl);
        putStringSet("netdisk_paths", paths);
        putString("netdisk_url_" + baseUrl, originalUrl);
    }

    /** The backup account path, or null when none is signed in. */
    public String getAccount(Context context) {
        String account = getString("backup_account", null);
        return TextUtils.isEmpty(account) ? null : account;
    }

    /** The backup folder in the backup account, or null without an account. */
    public FileEntry3 getBackupRoot(Context context) {
        String account = getAccount(context);
        if (account == null) {
            return null;
        }
        String base = account.endsWith("/") ? account : account + "/";
        return new PathFileEntry(base + BACKUP_FOLDER + "/", false);
    }

    /** Where automatic backups go; see getBackupRoot. */
    public FileEntry3 getAutoBackupTarget(Context context) {
        return getBackupRoot(context);
    }

    // ----------------- server logins -----------------

    /** What is saved for a server path (a login the user chose to keep); null when nothing is. */
    public String getPathMapping(String path) {
        return getString("path_mapping:" + path, null);
    }

    public void putPathMapping(String path, String data) {
        putString("path_mapping:" + path, data == null ? "" : data);
    }

    public void removePathMapping(String path) {
        remove("path_mapping:" + path);
    }

    // ----------------- purchases -----------------

    /** The active subscription's sku, or null. */
    public String getSubscriptionSku() {
        return getString("premium_subscription_sku", null);
    }

    /** Clearing the sku ends the subscription, and with it the premium it bought. */
    public void setSubscriptionSku(String sku) {
        putString("premium_subscription_sku", sku);
        if (TextUtils.isEmpty(sku)) {
            setPremiumPurchased(false);
        }
    }

    /** Records the premium subscription sku; null clears it. */
    public void setPremiumSku(String sku) {
        setSubscriptionSku(sku);
    }

    public boolean isSubscribed() {
        return !TextUtils.isEmpty(getSubscriptionSku());
    }

    /** Set by the billing code once a premium purchase was verified. */
    public boolean isPremiumPurchased() {
        return getBoolean("premium_purchased", false);
    }

    public void setPremiumPurchased(boolean purchased) {
        putBoolean("premium_purchased", purchased);
    }

    /** The sku of the one-time (lifetime) premium purchase, or null. */
    public String getInAppSku() {
        return getString("premium_inapp_sku", null);
    }

    public void setInAppSku(String sku) {
        putString("premium_inapp_sku", sku);
    }

    public boolean isInAppPurchased() {
        return !TextUtils.isEmpty(getInAppSku());
    }

    /** The paid (lifetime) version is what the one-time purchase buys. */
    public boolean isPaidVersion() {
        return isInAppPurchased();
    }

    /** Whether the current subscription is a trial sku. */
    public boolean hasTrial() {
        String sku = getSubscriptionSku();
        return sku != null && sku.contains("trial");
    }

    /** Users without any premium can be offered the upgrade. */
    public boolean isUpgradeEligible() {
        return !isPremiumPurchased() && !isSubscribed() && !isInAppPurchased();
    }

    /** The purchased sku of one single-feature product, or "" when it is not owned. */
    public String getProductSku(String localSku) {
        return getString("premium_product_" + localSku, "");
    }

    /** Records (or with an empty sku, forgets) the purchase of one single-feature product. */
    public void setProductSku(String localSku, String sku) {
        Set<String> owned = getStringSet("premium_products");
        if (owned == null) {
            owned = new HashSet<String>();
        }
        if (TextUtils.isEmpty(sku)) {
            remove("premium_product_" + localSku);
            owned.remove(localSku);
        } else {
            putString("premium_product_" + localSku, sku);
            owned.add(localSku);
        }
        putStringSet("premium_products", owned);
    }

    /** Local skus of the single-feature products owned. */
    public List<String> getPurchasedProducts() {
        Set<String> owned = getStringSet("premium_products");
        return owned == null ? new ArrayList<String>() : new ArrayList<String>(owned);
    }

    /** The purchased sku of the product for a module, or "" when it is not owned. */
    public String getModuleSku(String moduleId) {
        return getProductSku(moduleId);
    }

    /** 0 free, 1 subscribed, 2 lifetime purchase, 3 single products only. */
    public int getUserStatus() {
        if (isSubscribed()) {
            return 1;
        }
        if (isInAppPurchased()) {
            return 2;
        }
        return getPurchasedProducts().isEmpty() ? 0 : 3;
    }

    /** The sku behind getUserStatus, "" for a free user. */
    public String getUserSku() {
        if (isSubscribed()) {
            return getSubscriptionSku();
        }
        if (isInAppPurchased()) {
            return getInAppSku();
        }
        List<String> products = getPurchasedProducts();
        return products.isEmpty() ? "" : getProductSku(products.get(0));
    }

    /** Same as getUserSku. */
    public String getCurrentSku() {
        return getUserSku();
    }

    public long getLastVerifyTime() {
        return getLong("premium_last_verify_time", 0L);
    }

    public void setLastVerifyTime(long time) {
        putLong("premium_last_verify_time", time);
    }
}
