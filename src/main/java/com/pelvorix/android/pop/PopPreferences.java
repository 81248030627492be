/*
 * Wraps the default preferences for the location history list in a singleton made on first use;
 * its reads and writes go through PreferenceStore.
 */
package com.pelvorix.android.pop;

/**
 * Settings of the location history list: whether a storage row shows its used and total size, and
 * the pinned rows the user picked.
 */
public class PopPreferences extends PreferenceStore {
    private static final String KEY_SHOW_STORAGE_USAGE = "show_storage_usage";
    private static final String KEY_PINNED_CLICKS = "pinned_clicks_";

    private static PopPreferences instance;

    public static synchronized PopPreferences getInstance() {
        if (instance == null) {
            instance = new PopPreferences();
        }
        return instance;
    }

    public boolean isShowStorageUsage() {
        // On unless false has been stored.
        return getBoolean(KEY_SHOW_STORAGE_USAGE, true);
    }

    /** Counts the taps on a pinned row, kept under its key with its name and last position. */
    public void recordPinnedClick(String key, String name, int position) {
        // Example: the third tap on key "sd" leaves "pinned_clicks_sd" at 3 and replaces
        // "pinned_clicks_sd_name" and "pinned_clicks_sd_position" with the latest values.
        String prefix = KEY_PINNED_CLICKS + key;
        putInt(prefix, getInt(prefix, 0) + 1);
        putString(prefix + "_name", name);
        putInt(prefix + "_position", position);
    }
}
