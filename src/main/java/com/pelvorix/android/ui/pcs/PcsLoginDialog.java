package com.pelvorix.android.ui.pcs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

/**
 * Sign-in to the cloud (pcs) account. The cloud service is not part of this build, so no account
 * can sign in: the dialog says so, and closing it reports a failed login and counts as a cancel.
 */
public class PcsLoginDialog extends BaseDialog {

    /**
     * Told once how the login ended; name and token are null when it failed.
     */
    public interface ResultCallback {
        void onResult(boolean success, String name, String token);
    }

    private ResultCallback resultCallback;
    private boolean reported = false;

    public PcsLoginDialog(Activity activity) {
        this((Context) activity, false, null, false);
    }

    /**
     * The login from the cloud chooser: editServer when it adds the account, path of an account
     * signed in again, fromChooser when the chooser opened it.
     */
    public PcsLoginDialog(Context context, boolean editServer, String path, boolean fromChooser) {
        super(context);
        setTitle(R.string.action_login);
        setMessage(R.string.netdisk_auth_failed);
        setConfirmButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
    }

    /**
     * However the dialog closes, the caller learns the login failed, and the manager lets go of it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        reportResult(false, null, null);
        PcsManager manager = PcsManager.getInstance();
        if (manager.getLoginDialog() == this) {
            manager.setLoginDialog(null);
        }
    }

    /** Names the account type (netType) of the login; connectionId is its place among the drives. */
    public void setNetInfo(int connectionId, String netType) {
        setTitle(netType);
    }

    public void show(boolean cancelable) {
        showDialog(cancelable);
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * Shows the dialog; with cancelable false only its button closes it.
     */
    public void showDialog(boolean cancelable) {
        setCancelable(cancelable);
        show();
    }

    /**
     * Result of a login screen started from this dialog. No account can sign in here, so any
     * result is a failed login and the dialog closes.
     */
    public void handleActivityResult(int requestCode, Intent data, int resultCode) {
        reportResult(false, null, null);
        if (isShowing()) {
            cancel();
        }
    }

    /**
     * Tells the callback at most once.
     */
    protected void reportResult(boolean success, String name, String token) {
        if (reported) {
            return;
        }
        reported = true;
        if (resultCallback != null) {
            resultCallback.onResult(success, name, token);
        }
    }
}
