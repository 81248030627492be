/*
 * Records which lock ids are unlocked, in two places: the default SharedPreferences, as the
 * boolean key id + "_card_result", and an in-memory list that isUnlocked reads. Stored flags reach
 * isUnlocked only after loadResults copies them into the list or markUnlocked adds them.
 * markUnlocked and markLocked update both places together. The class also offers a weak-keyed
 * string cache and direct reads and removals of string preferences.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class UnlockCardStore {
    /**
     * A WeakHashMap drops an entry once its key string is no longer strongly referenced elsewhere,
     * so getCached can return null for a value put earlier.
     */
    private WeakHashMap<String, String> resultCache = new WeakHashMap<>();
    private List<String> unlockedIds = new ArrayList<>();

    public UnlockCardStore() {
        initialize();
    }

    private void initialize() {
    }

    /**
     * A null array is ignored, and ids whose flag is missing or false are left out of the list.
     */
    public void loadResults(String[] lockIds) {
        if (lockIds == null) {
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        for (String id : lockIds) {
            // Unlocked ids go through markUnlocked, which writes the same true flag back before
            // adding the id to the list.
            boolean unlocked = settings.getBoolean(id + "_card_result", false);
            if (unlocked) {
                markUnlocked(id);
            }
        }
    }

    public void reset(String lockId) {
    }

    public String getStoredValue(String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        // Returns an empty string, not null, when the key is absent.
        String value = settings.getString(key, "");
        return value;
    }

    public void removeStored(String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    public String getCached(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return resultCache.get(key);
    }

    public boolean containsCached(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        return resultCache.containsKey(key);
    }

    public void putCached(String key, String value) {
        // Empty keys or values are never stored, so containsCached stays false for them.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        resultCache.put(key, value);
    }

    public void removeCached(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        resultCache.remove(key);
    }

    public boolean isUnlocked(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        return unlockedIds.contains(key);
    }

    public void markUnlocked(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key + "_card_result", true);
        // commit writes to storage synchronously on the calling thread.
        editor.commit();
        unlockedIds.add(key);
    }

    public void markLocked(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key + "_card_result", false);
        editor.commit();
        unlockedIds.remove(key);
    }
}
