/*
 * A separate singleton over the default app preferences; it has no members of its own, so every
 * read and write goes through PreferenceStore.
 */
package com.pelvorix.android.pop;

/**
 * The app preferences as used by the scene conditions; same store as {@link FeatureSettings}.
 */
public class PrefsManager extends PreferenceStore {

    private static PrefsManager instance;

    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }
}
