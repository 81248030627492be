/*
 * Stores one boolean flag in the same preferences file as PcsAccountManager, reading and writing
 * it on each call.
 */
package com.pelvorix.android.ui.pcs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

/**
 * Remembers whether the cloud (pcs) account has an unread message; the cloud folder icon shows a
 * badge while it has.
 */
public class PcsMessageHelper {
    /**
     * The same file name as PcsAccountManager, so the flag sits next to the stored user info.
     */
    private static final String PREFS_NAME = "pcs_account";
    private static final String KEY_NEW_MESSAGE = "has_new_message";

    private static SharedPreferences getPrefs() {
        return FexApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasNewMessage() {
        return getPrefs().getBoolean(KEY_NEW_MESSAGE, false);
    }

    /**
     * Set when a message arrives, cleared once it is read or the account changes.
     */
    public static void setNewMessage(boolean hasNew) {
        // apply() writes the file in the background, but a read right after this already sees the
        // new value.
        getPrefs().edit().putBoolean(KEY_NEW_MESSAGE, hasNew).apply();
    }
}
