/*
 * A PcsLoginDialog under the register title; its button, sign-in flow and result reporting are
 * inherited unchanged.
 */
package com.pelvorix.android.ui.pcs;

import android.app.Activity;

import com.file.android.filemanaget.R;

/**
 * Sign-up for a cloud (pcs) account: the login dialog under its own title, as the sign-in service
 * makes the account.
 */
public class PcsRegisterDialog extends PcsLoginDialog {

    public PcsRegisterDialog(Activity activity) {
        super(activity);
        setTitle(R.string.register);
    }
}
