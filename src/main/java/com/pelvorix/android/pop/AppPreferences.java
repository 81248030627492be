/*
 * Keeps feature state in the shared PreferenceStore through one instance, made on first use. The
 * hotspot name and password are read and written by key, and the list-mode and hidden-file getters
 * only forward to AppSettings.
 */
package com.pelvorix.android.pop;

/**
 * Run-time state kept by features (message box ids, cached lists, first-start flags), stored
 * with the other preferences.
 */
public class AppPreferences extends PreferenceStore {

    private static AppPreferences instance;

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /** Whether the ES network's hotspot name and password were set (ESNetSettingActivity). */
    public boolean isApConfigSaved() {
        // Only the name is checked; a saved name with a null password still counts as saved.
        return getString("ap_ssid", null) != null;
    }

    public String getApSsid() {
        return getString("ap_ssid", null);
    }

    public String getApPassword() {
        return getString("ap_password", null);
    }

    public void setApConfig(String ssid, String password) {
        putString("ap_ssid", ssid);
        putString("ap_password", password);
    }

    /** The file window's view mode (AppSettings.getViewMode). */
    public int getListMode() {
        return AppSettings.getInstance().getViewMode();
    }

    public boolean isShowHiddenFiles() {
        return AppSettings.getInstance().isShowHiddenFiles();
    }
}
