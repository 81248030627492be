package com.pelvorix.android.ui.pcs;

import android.app.Activity;

/**
 * Stand-in for the PCS sign-in service, which is not part of this build (see README): no
 * authorization succeeds.
 */
public class PcsAuthHelper {

    /**
     * Signs in with what the login page gave (payload) and returns the account's user info, or
     * null when it failed: always null here.
     */
    public static String authorize(Activity activity, String payload, boolean editServer, String originalPath,
            String displayName) {
        return null;
    }
}
