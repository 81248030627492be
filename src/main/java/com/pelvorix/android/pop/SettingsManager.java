/*
 * Reads the display language from the default preferences, through a singleton made on first use.
 */
package com.pelvorix.android.pop;

/**
 * Settings read when the app configures itself, such as the display language.
 */
public class SettingsManager extends PreferenceStore {

    /** Value of the language setting meaning "follow the system". */
    public static final String LANGUAGE_SYSTEM = "-1";

    private static SettingsManager instance;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * The chosen language code of the language setting ("en", "cn", "tw", "pt_pt"...), or "-1" to
     * follow the system.
     */
    public String getLanguageSetting() {
        // An absent value, or one of another type, gives "-1", so the app follows the system.
        return getString("language_setting", LANGUAGE_SYSTEM);
    }
}
