/*
 * Reads and writes one boolean preference through the shared PreferenceStore. isEnabled returns
 * false when the key has never been written, and setEnabled stores the value under the same key.
 */
package app.analysis;

import com.pelvorix.android.pop.PreferenceStore;

/**
 * The user's switch for the resident storage notification (the sdcard toolbar in the notification
 * shade), kept in the default preferences. Off until the user turns it on.
 */
public class ResidentToolbarPrefs {
    public static final String KEY_ENABLED = "sdcard_resident_toolbar_enabled";

    public static boolean isEnabled() {
        return PreferenceStore.getInstance().getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        PreferenceStore.getInstance().putBoolean(KEY_ENABLED, enabled);
    }
}
