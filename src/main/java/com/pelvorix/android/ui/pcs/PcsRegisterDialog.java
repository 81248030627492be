package com.pelvorix.android.ui.pcs;

import android.app.Activity;

import com.file.android.filemanaget.R;

/**
 * Sign-up for a cloud (pcs) account. Like the login dialog it cannot reach the service, so it ends
 * as a failed login.
 */
public class PcsRegisterDialog extends PcsLoginDialog {

    public PcsRegisterDialog(Activity activity) {
        super(activity);
        setTitle(R.string.register);
    }
}
