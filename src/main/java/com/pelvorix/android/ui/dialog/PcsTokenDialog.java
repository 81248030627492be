/*
 * Builds a dialog whose setup puts the drive name in the title and a fixed authentication-failure
 * message in the body, with an OK button that dismisses it. setup returns the dialog itself, so a
 * caller can chain show onto it.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.file.android.filemanaget.R;

/**
 * Stand-in for the sign-in to a cloud drive by its token. The drives' sign-in service is not part
 * of this build (see README), so no drive can sign in: the dialog says so.
 */
public class PcsTokenDialog extends BaseDialog {

    public PcsTokenDialog(Context context) {
        super(context);
    }

    /** Names the drive (netTypeName) of the type netType. */
    public PcsTokenDialog setup(String netTypeName, String netType) {
        setTitle(netTypeName);
        setMessage(R.string.netdisk_auth_failed);
        setConfirmButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return this;
    }
}
