package com.pelvorix.android.ui.preference;

/**
 * Told when an app preference changes; see FexApplication.addPreferenceListener.
 */
public interface PreferenceChangeListener {

    /** key is the preference key, data its new value (null when it was removed). */
    void onPreferenceChanged(String key, Object data);
}
