/*
 * Wraps the preference store in typed getters and setters, each bound to one key and a default
 * used when that key is absent. Some values depend on each other: clearing the subscription sku
 * also clears the premium flag, and each product purchase is kept both as its own key and in a set
 * of owned ids. The user's status and sku are chosen in a fixed order: subscription, then lifetime
 * purchase, then single products. Saved servers are one JSON array string under "net_servers";
 * each change reads the array, edits it and writes all of it back, and the methods that change it
 * are synchronized so two changes on this instance don't interleave. One instance is made on first
 * use and shared.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.PathFileEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The user's settings (file display, copying, monitoring, download and backup places) and the
 * purchase state the billing code records.
 */
public class AppSettings extends PreferenceStore {

    /** Folder made under the backup account for automatic backups. */
    private static final String BACKUP_FOLDER = "AutoBackup";

    private static AppSettings instance;

    /**
     * synchronized, so concurrent first calls still create a single shared instance.
     */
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
        // TextUtils.isEmpty covers both a missing key and an empty string, so either falls back to
        // the public Download folder.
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
        // Stores the current time in milliseconds as the new start of the log; getLogStartTime
        // returns it.
        putLong("log_start_time", System.currentTimeMillis());
    }

    /** Time the log was last cleared, or -1 if never. */
    public long getLogStartTime() {
        return getLong("log_start_time", -1L);
    }

    // ----------------- monitoring and .nomedia -----------------

    public void setRealTimeMonitorEnabled(boolean enabled) {
        putBoolean("real_time_monitor_enabled", enabled);
        // Turning the monitor on clears the pending restart; turning it off leaves that flag as it
        // was.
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
        // The same rule as setRealTimeMonitorEnabled, applied to the .nomedia restart flag.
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
        FeatureSettings settings = FeatureSettings.getInstance();
        // True if either notice is on in FeatureSettings; no value of this store is read.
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

    public void setPcsToken(String token) {
        putString("pcs_token", token);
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
        // Makes baseUrl the backup account and records the address it was entered as under a key
        // of its own.
        putString("backup_account", baseUrl);
        putString("netdisk_url_" + baseUrl, originalUrl);
    }

    /** Adds a net disk account to the known network places. */
    public void addNetDiskPath(String baseUrl, String originalUrl) {
        // A missing set starts empty. Because it is a set, a baseUrl already known is not added
        // twice, while its original address is overwritten.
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
        // context is not used; a stored empty string counts as no account.
        String account = getString("backup_account", null);
        return TextUtils.isEmpty(account) ? null : account;
    }

    /** The backup folder in the backup account, or null without an account. */
    /** The drive accounts signed in, by their paths ("net://googledrive/me@example.com/"). */
    public Set<String> getNetDiskPaths() {
        Set<String> paths = getStringSet("netdisk_paths");
        return paths == null ? new HashSet<String>() : paths;
    }

    /**
     * The backup account as the backup screens show it: named as the account, with its path as
     * the parent of its backup folder; null without one.
     */
    public FileSystemEntry getAccountEntry(Context context) {
        return toAccountEntry(getAccount(context));
    }

    /**
     * An account's entry as getAccountEntry gives it, from its path.
     */
    public static FileSystemEntry toAccountEntry(String account) {
        if (account == null) {
            return null;
        }
        String base = account.endsWith("/") ? account : account + "/";
        return new NamedFileEntry(base + BACKUP_FOLDER, FileKind.DIRECTORY, PathUtils.getFileName(account));
    }

    /** The name of the backup account, null without one. */
    public String getBackupAccountName() {
        // Passes null because getAccount does not use its context.
        String account = getAccount(null);
        return account == null ? null : PathUtils.getFileName(account);
    }

    /**
     * Makes the signed-in account of that name the backup account.
     */
    public void setBackupAccount(String name) {
        // The first signed-in path whose file name equals name wins; if none matches, the backup
        // account stays as it was.
        for (String path : getNetDiskPaths()) {
            if (PathUtils.getFileName(path).equals(name)) {
                putString("backup_account", path);
                return;
            }
        }
    }

    public FileSystemEntry getBackupRoot(Context context) {
        String account = getAccount(context);
        if (account == null) {
            return null;
        }
        // The same base as in toAccountEntry, but this entry's path ends in "/".
        String base = account.endsWith("/") ? account : account + "/";
        return new PathFileEntry(base + BACKUP_FOLDER + "/", false);
    }

    /** Where automatic backups go; see getBackupRoot. */
    public FileSystemEntry getAutoBackupTarget(Context context) {
        return getBackupRoot(context);
    }

    // ----------------- server logins -----------------

    /** What is saved for a server path (a login the user chose to keep); null when nothing is. */
    public String getPathMapping(String path) {
        return getString("path_mapping:" + path, null);
    }

    public void putPathMapping(String path, String data) {
        // null is stored as "", so after putPathMapping(path, null) getPathMapping returns "" and
        // not null; only removePathMapping brings back null.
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
        // null and "" both count as no subscription here, as they do in isSubscribed.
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
        // A case-sensitive substring test: a sku containing "trial" anywhere counts.
        return sku != null && sku.contains("trial");
    }

    /** Users without any premium can be offered the upgrade. */
    public boolean isUpgradeEligible() {
        // Any one of the three records makes the user ineligible.
        return !isPremiumPurchased() && !isSubscribed() && !isInAppPurchased();
    }

    /** The purchased sku of one single-feature product, or "" when it is not owned. */
    public String getProductSku(String localSku) {
        return getString("premium_product_" + localSku, "");
    }

    /** Records (or with an empty sku, forgets) the purchase of one single-feature product. */
    public void setProductSku(String localSku, String sku) {
        // The per-product key and the owned set change together, so getProductSku and
        // getPurchasedProducts agree; a missing set starts empty.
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
        // A new list is built on every call, so callers may change it; its order follows the set's
        // iteration order.
        return owned == null ? new ArrayList<String>() : new ArrayList<String>(owned);
    }

    /** The purchased sku of the product for a module, or "" when it is not owned. */
    public String getModuleSku(String moduleId) {
        return getProductSku(moduleId);
    }

    /** 0 free, 1 subscribed, 2 lifetime purchase, 3 single products only. */
    public int getUserStatus() {
        // The order decides the status when several purchases exist: a subscriber who also has a
        // lifetime purchase is 1, a lifetime buyer with products is 2, and 3 needs products and
        // nothing else.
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
        // With several products, the sku of whichever comes first in getPurchasedProducts is
        // returned.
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

    // ----------------- app install monitor -----------------

    /** Offering to clear an uninstalled app's leftover folders. */
    public boolean isUninstallMonitorEnabled() {
        return getBoolean("uninstall_monitor_enabled", true);
    }

    /** The free space toast after an app is installed. */
    public boolean isInstallTipEnabled() {
        return getBoolean("install_tip_enabled", true);
    }

    /** The free space screen the perf-notify action starts. */
    public boolean isPerfNotifyEnabled() {
        return isInstallTipEnabled();
    }

    // ----------------- main window bars and dialogs (ui) -----------------

    /** Whether the bottom toolbar shows its buttons' names under their icons. */
    public boolean isToolbarShowName() {
        return getBoolean("toolbar_setting_show_name", true);
    }

    /** Menu buttons show their text as the toolbar does. */
    public boolean isMenuTextShown() {
        return isToolbarShowName();
    }

    public boolean isShowHidden() {
        return isShowHiddenFiles();
    }

    /**
     * How folders are sorted: 0 name ascending, 1 name descending, 2 type ascending, 3 type
     * descending, 4 size ascending, 5 size descending, 6 date ascending, 7 date descending.
     */
    public int getSortType() {
        // The default 0 is name ascending.
        return getInt("sort_type", 0);
    }

    public void setSortType(int sortType) {
        putInt("sort_type", sortType);
    }

    /**
     * How folders are shown: 0-2 icons, 3-5 list, 6-8 details, each small, medium and large.
     */
    public int getViewMode() {
        // The default 4 is the medium list view in the scheme above.
        return getInt("view_mode", 4);
    }

    public void setViewMode(int viewMode) {
        putInt("view_mode", viewMode);
    }

    /** Whether the view dialog offers the sort choices. */
    public boolean isSortEnabled() {
        return getBoolean("sort_enabled", true);
    }

    /** Whether the sort choices are offered for category views too. */
    public boolean isExtraSortEnabled() {
        return getBoolean("extra_sort_enabled", false);
    }

    // The saved servers, in order: a JSON array of {"path", "name", "tag"}.

    private JSONArray getServers() {
        try {
            // A missing key parses as an empty array.
            return new JSONArray(getString("net_servers", "[]"));
        } catch (JSONException e) {
            // Unreadable JSON reads as no servers, and the next save writes a new array over it.
            return new JSONArray();
        }
    }

    private int indexOfServer(JSONArray servers, String path) {
        for (int i = 0; i < servers.length(); i++) {
            // Paths are compared exactly, case included, and the first match is returned.
            if (path.equals(servers.optJSONObject(i).optString("path"))) {
                return i;
            }
        }
        return -1;
    }

    /** Saves a server address (with its credentials) under a name, after the others. */
    public void addServer(String path, String name) {
        addServerAt(path, name, -1);
    }

    /**
     * Saves a server found on the network; one already saved keeps its entry (and the name the
     * user gave it) unless replace.
     */
    public synchronized void addNetworkPath(String path, String name, boolean replace) {
        // With replace, addServer drops the old entry and appends the new one last, so the server
        // loses both its place and its tag.
        if (replace || indexOfServer(getServers(), path) < 0) {
            addServer(path, name);
        }
    }

    /** Saves a server at position order (-1 or past the end: last); an earlier entry of the same address is replaced. */
    public synchronized void addServerAt(String path, String name, int order) {
        JSONArray servers = getServers();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < servers.length(); i++) {
            // Every earlier entry with this path is left out, so each address is saved once; the
            // new object has only path and name, so a tag the old entry had is dropped.
            if (!path.equals(servers.optJSONObject(i).optString("path"))) {
                list.add(servers.optJSONObject(i));
            }
        }
        JSONObject server = new JSONObject();
        try {
            server.put("path", path);
            server.put("name", name);
        } catch (JSONException e) {
            return;
        }
        // order indexes the list after that removal: with [A, B, C] saved, adding B at 0 gives [B,
        // A, C], and an order of 5 or -1 appends.
        list.add(order < 0 || order > list.size() ? list.size() : order, server);
        putString("net_servers", new JSONArray(list).toString());
    }

    public synchronized void removeServer(String path) {
        JSONArray servers = getServers();
        int index = indexOfServer(servers, path);
        if (index >= 0) {
            // Only the first matching entry is removed; addServerAt keeps addresses unique, so
            // that is normally the only one.
            servers.remove(index);
            putString("net_servers", servers.toString());
        }
    }

    /** The position of a saved server, -1 when it is not saved. */
    public int getServerOrder(String path) {
        return indexOfServer(getServers(), path);
    }

    /** The tag of a saved server (servers found on the LAN keep theirs), or null. */
    public String getServerTag(String path) {
        JSONArray servers = getServers();
        int index = path == null ? -1 : indexOfServer(servers, path);
        // optString with a null fallback gives null when the entry has no tag.
        return index < 0 ? null : servers.optJSONObject(index).optString("tag", null);
    }

    public synchronized void setServerTag(String path, String tag) {
        JSONArray servers = getServers();
        int index = indexOfServer(servers, path);
        if (index >= 0) {
            try {
                // The tag is set on the parsed object and the whole array is written back; a path
                // that is not saved changes nothing.
                servers.optJSONObject(index).put("tag", tag);
            } catch (JSONException e) {
                return;
            }
            putString("net_servers", servers.toString());
        }
    }

    /** Adds an entry for each saved SMB server to list, named as saved. */
    public void loadSmbServers(List<FileSystemEntry> list) {
        loadServers("smb", list);
    }

    /** Adds an entry for each saved server of the scheme ("smb", "ftp", "adb", ...) to list, named as saved. */
    public void loadServers(String scheme, List<FileSystemEntry> list) {
        JSONArray servers = getServers();
        for (int i = 0; i < servers.length(); i++) {
            String path = servers.optJSONObject(i).optString("path");
            if (path.toLowerCase(Locale.US).startsWith(scheme + "://")) {
                // The address serves as both path and first name, and the saved name replaces it
                // on the next line; the kind comes from the path with "/" appended.
                FileBase server = new FileBase(path, path, FileKind.fromPath(path + "/"));
                server.setName(servers.optJSONObject(i).optString("name"));
                list.add(server);
            }
        }
    }

    /**
     * The password saved for user on host with a server of that kind (1 SMB), or null; scheme,
     * when given, names the kind instead.
     */
    public String getSavedPassword(String user, String host, int type, String scheme) {
        // A given scheme overrides type, type 1 means SMB, and any other type without a scheme
        // matches servers of every kind.
        String prefix = scheme != null ? scheme + "://" : type == 1 ? "smb://" : null;
        JSONArray servers = getServers();
        for (int i = 0; i < servers.length(); i++) {
            String path = servers.optJSONObject(i).optString("path");
            // The host is compared ignoring case and the user exactly; the first match's password
            // is returned.
            if ((prefix == null || path.toLowerCase(Locale.US).startsWith(prefix))
                    && host.equalsIgnoreCase(PathUtils.getHost(path)) && user.equals(PathUtils.getUsername(path))) {
                return PathUtils.getPassword(path);
            }
        }
        return null;
    }

    /** Whether the app chosen to open a file type is kept for that type. */
    public boolean isRememberAssociation() {
        return getBoolean("remember_association", true);
    }

    public void setRememberAssociation(boolean remember) {
        putBoolean("remember_association", remember);
    }

    /** The folder backups go to unless one is chosen. */
    public String getDefaultBackupPath() {
        // Without a saved value this is the "backups" folder on the primary storage, ending in
        // "/".
        return getString("default_backup_path", PathUtils.getPrimaryStoragePath() + "/backups/");
    }

    /** Whether the app is on the check list (the apps the settings' app list leaves out). */
    public static boolean isInCheckList(Context context, String packageName) {
        // context is not used; the set is read through the shared instance.
        Set<String> list = getInstance().getStringSet("app_check_list");
        return list != null && list.contains(packageName);
    }

    /** Puts an app (shown as label) on the check list. */
    public static void addToCheckList(Context context, String packageName, String label) {
        Set<String> list = getInstance().getStringSet("app_check_list");
        // label is not stored; only the package name joins the set.
        list = list == null ? new HashSet<String>() : list;
        list.add(packageName);
        getInstance().putStringSet("app_check_list", list);
    }

    public void setRootEnabled(boolean enabled) {
        putBoolean("root_explorer_enabled", enabled);
    }

    /** The read-only or read-write mode chosen for each mount (LocalFileHelper.joinMounts). */
    public void saveMountModes(String modes) {
        putString("mount_modes", modes);
    }

    /** The folders the main window opens a window for at start, in order (at most 12). */
    public List<String> getWindowPaths() {
        List<String> paths = new ArrayList<String>();
        // Paths are stored joined by newlines, and empty pieces are skipped, so a missing key
        // gives an empty list.
        for (String path : getString("window_paths", "").split("\n")) {
            if (path.length() > 0) {
                paths.add(path);
            }
        }
        return paths;
    }

    public void setWindowPaths(List<String> paths) {
        putString("window_paths", TextUtils.join("\n", paths));
    }

    /** The address the update check fetches its JSON from (settings: update server). */
    public String getUpdateUrl() {
        return getString("update_server_url", "");
    }

    /** Extensions the user added as documents (settings: document formats), lower case, no dot. */
    public Set<String> getDocumentExtensions() {
        Set<String> set = getStringSet("document_extensions");
        return set == null ? new HashSet<String>() : set;
    }

    public void addDocumentExtension(String extension) {
        Set<String> set = getDocumentExtensions();
        // Lower-cased before it is added, so "PDF" and "pdf" make one entry.
        set.add(extension.toLowerCase(Locale.US));
        putStringSet("document_extensions", set);
    }

    /** The action chosen for the gesture (GestureActionDialog: an action key or "open_folder" + path). */
    public String getGestureAction() {
        return getString("gesture_action", null);
    }

    public void setGestureAction(String action) {
        putString("gesture_action", action);
    }

    /** The volume id (the tree id part before ':') of the storage mounted at path, or null. */
    public String getVolumeId(String path) {
        return getString("volume_id:" + path, null);
    }

    public void setVolumeId(String path, String volumeId) {
        putString("volume_id:" + path, volumeId);
    }

    /** Whether the disk analyzer button of the window tabs was tapped once (it is highlighted until then). */
    public boolean isDiskAnalyzerClicked() {
        return getBoolean("disk_analyzer_clicked", false);
    }

    public void setDiskAnalyzerClicked(boolean clicked) {
        putBoolean("disk_analyzer_clicked", clicked);
    }

    /** The name under which this phone shows to others in phone-to-phone transfer (the model until set). */
    public String getTransferUserName() {
        // Until a name is saved, the device model is returned; isAccountNameSet tells the two
        // apart by reading the key with a null default.
        return getString("transfer_user_name", SystemInfo.getDeviceModel());
    }

    public void setTransferUserName(String name) {
        putString("transfer_user_name", name);
    }

    public boolean isAccountNameSet() {
        return getString("transfer_user_name", null) != null;
    }

    /** When the recent transfers of a type (1-5, TransferManager) were last looked at; -1 never. */
    public long getRecentTransferTime(int type) {
        return getLong("recent_transfer_time_" + type, -1L);
    }

    /** Where phone-to-phone transfers are saved, by default the Download folder. */
    public String getReceivePath() {
        // The default is computed on each call, so it follows a later change of the download
        // folder.
        return getString("transfer_receive_path", getDownloadDir());
    }

    public void setReceivePath(String path) {
        putString("transfer_receive_path", path);
        // Choosing a folder also marks the question as asked, so shouldShowReceivePathDialog then
        // returns false.
        putBoolean("transfer_receive_path_asked", true);
    }

    /** The receive folder is asked once, on the first receive. */
    public boolean shouldShowReceivePathDialog() {
        return !getBoolean("transfer_receive_path_asked", false);
    }

    public void setRecyclePromptEnabled(boolean enabled) {
        putBoolean("transfer_recycle_prompt", enabled);
    }

    /** The first part of the receiver's hotspot name, made once. */
    public String getHotspotSsidPrefix() {
        return getString("transfer_ssid_prefix", null);
    }

    public void setHotspotSsidPrefix(String prefix) {
        putString("transfer_ssid_prefix", prefix);
    }

    /** Whether the receiver waits on the current Wi-Fi rather than opening its own hotspot. */
    public boolean isUseCurrentWifi() {
        return getBoolean("transfer_use_current_wifi", false);
    }

    public void setUseCurrentWifi(boolean use) {
        putBoolean("transfer_use_current_wifi", use);
    }
}
