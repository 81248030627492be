package com.pelvorix.android.ui.pcs;

import android.app.Activity;

import app.analysis.NetDiskAuthHelper;

/**
 * Stand-in for the PCS sign-in service, which is not part of this build: it signs in the account
 * that a test signed in to the drives' sign-in stand-in (NetDiskAuthHelper.signIn), and nobody
 * otherwise.
 */
public class PcsAuthHelper {

    /**
     * Signs in with what the login page gave (payload) and returns the account's user info, which
     * is also the code that the PCS service trades for a token; null when nobody is signed in.
     */
    public static String authorize(Activity activity, String payload, boolean editServer, String originalPath,
            String displayName) {
        return NetDiskAuthHelper.exchangeAuthCode("pcs", payload);
    }
}
