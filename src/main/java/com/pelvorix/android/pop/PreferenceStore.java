/*
 * Wraps the default SharedPreferences in typed getters and putters, and getPrefs opens the file
 * lazily on first access through the application singleton. Reads fall back to the default when
 * the stored value has another type. Writes use apply, so memory is updated at once and the disk
 * write follows in the background.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed access to the app's default SharedPreferences, the file the settings screens write to.
 * The other settings classes extend it, so a key read through any of them is the same value.
 */
public class PreferenceStore {

    private static PreferenceStore instance;

    /**
     * Opened once and then kept; guarded by the lock of getPrefs.
     */
    private SharedPreferences prefs;

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    /**
     * Protected so the settings subclasses can build their own singletons.
     */
    protected PreferenceStore() {
    }

    /** Opened on first use, as the application may not exist yet when the instance is made. */
    protected synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            Context context = FexApplication.getInstance();
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    public boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            return getPrefs().getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        // apply returns at once, and readers see the new value immediately.
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        try {
            return getPrefs().getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        try {
            return getPrefs().getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        try {
            return getPrefs().getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    /** A null value removes the key, so the next read returns the default. */
    public void putString(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            getPrefs().edit().putString(key, value).apply();
        }
    }

    /** A copy of the stored set (the stored one must not be changed), or null when none is stored. */
    public Set<String> getStringSet(String key) {
        try {
            Set<String> set = getPrefs().getStringSet(key, null);
            return set == null ? null : new HashSet<String>(set);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public void putStringSet(String key, Set<String> value) {
        // The set is copied so later changes by the caller don't reach the store; a null set
        // removes the key, as SharedPreferences treats it.
        getPrefs().edit().putStringSet(key, value == null ? null : new HashSet<String>(value)).apply();
    }

    public void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
