package com.pelvorix.android.pop;

/**
 * Run-time state kept by features (message box ids, cached lists, first-start flags), stored
 * with the other preferences.
 */
public class AppPreferences extends PreferenceStore {

    private static AppPreferences instance;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }
}
