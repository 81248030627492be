/*
 * A single shared registry for the one login dialog that waits for an activity result, plus
 * sign-in checks drawn from settings. Access to the dialog field is synchronized, so it can be set
 * and read from different threads.
 */
package com.pelvorix.android.ui.pcs;

/**
 * Holds the cloud (pcs) login dialog that is waiting for an activity result, so the activity that
 * receives the result can hand it back to the dialog.
 */
public class PcsManager {
    private static PcsManager instance;

    private PcsLoginDialog loginDialog;

    public static synchronized PcsManager getInstance() {
        if (instance == null) {
            instance = new PcsManager();
        }
        return instance;
    }

    /**
     * The dialog that gets the next login result; null clears it.
     */
    public synchronized void setLoginDialog(PcsLoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    /**
     * The waiting login dialog, or null when none is open.
     */
    public synchronized PcsLoginDialog getLoginDialog() {
        return loginDialog;
    }

    /**
     * Whether a cloud account is signed in: it has the service's token.
     */
    public boolean isLoggedIn() {
        // Signed in means a non-empty token in settings; an empty or null token means signed out,
        // whatever PcsAccountManager holds.
        return !android.text.TextUtils.isEmpty(com.pelvorix.android.pop.AppSettings.getInstance().getPcsToken());
    }

    /** The signed-in account's folder on the cloud disk: the disk's root, which its token opens. */
    public String getRootPath() {
        return com.pelvorix.android.util.PathUtils.getPcsRootPath();
    }
}
