/*
 * A single shared holder of the signed-in cloud account's user info, stored under one key in a
 * private preferences file. Every read goes to preferences, so nothing is cached here. Setting or
 * clearing the account also clears the unread-message flag, which PcsMessageHelper keeps in the
 * same file.
 */
package com.pelvorix.android.ui.pcs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

/**
 * Keeps the cloud (pcs) account that is signed in. Its user info is stored in preferences, so it
 * survives restarts; null means nobody is signed in.
 */
public class PcsAccountManager {
    private static final String PREFS_NAME = "pcs_account";
    private static final String KEY_USER_INFO = "user_info";

    private static PcsAccountManager instance;

    public static synchronized PcsAccountManager getInstance() {
        if (instance == null) {
            instance = new PcsAccountManager();
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return FexApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in account's user info (the value stored as "user_info" on its files), or null.
     */
    public String getUserInfo() {
        // When no value is stored this gives null, which isLoggedIn reads as signed out.
        return getPrefs().getString(KEY_USER_INFO, null);
    }

    public boolean isLoggedIn() {
        return getUserInfo() != null;
    }

    /**
     * Records the account that signed in; null signs out.
     */
    public void setUserInfo(String userInfo) {
        if (userInfo == null) {
            getPrefs().edit().remove(KEY_USER_INFO).apply();
        } else {
            getPrefs().edit().putString(KEY_USER_INFO, userInfo).apply();
        }
        // The unread-message badge belongs to the account before the change, so it is cleared on
        // sign-in and on sign-out alike.
        PcsMessageHelper.setNewMessage(false);
    }
}
