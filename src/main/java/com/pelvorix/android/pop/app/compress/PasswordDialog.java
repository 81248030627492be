/*
 * Specializes the shared password prompt for archives: it sets the archive title and a chosen
 * cancelable flag, and maps the three DialogInterface button constants onto its confirm, cancel
 * and middle buttons.
 */
package com.pelvorix.android.pop.app.compress;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelvorix.android.ui.dialog.PasswordPromptDialog;
import com.file.android.filemanaget.R;

/**
 * Asks for an archive's password. The caller sets the buttons (which: BUTTON_POSITIVE,
 * BUTTON_NEGATIVE) and dismisses the dialog from them.
 */
public class PasswordDialog extends PasswordPromptDialog {

    public PasswordDialog(Context context, boolean encrypt, boolean cancelable) {
        super(context, encrypt);
        setTitle(R.string.archive_password);
        setCancelable(cancelable);
    }

    /**
     * Any which that is neither positive nor negative, BUTTON_NEUTRAL for example, becomes the
     * middle button.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setConfirmButton(text, listener);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            setCancelButton(text, listener);
        } else {
            setMiddleButton(text, listener);
        }
    }

    /**
     * False for both a null and an empty password, so callers can treat either as no password
     * given.
     */
    public boolean hasPassword() {
        return !TextUtils.isEmpty(getPassword());
    }

    /**
     * Confirm and cancel only close the dialog. The work is done by the listeners that the caller
     * passed to setButton.
     */
    @Override
    protected void onConfirm() {
        dismiss();
    }

    @Override
    protected void onCancelled() {
        dismiss();
    }
}
