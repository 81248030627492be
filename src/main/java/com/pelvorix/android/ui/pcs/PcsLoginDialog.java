/*
 * A dialog whose confirm button runs the sign-in helper and then, on a worker thread, turns the
 * returned account info into a token. The answer comes back on the main thread: a success is
 * stored in the account manager and the settings and reported, and the dialog is then dismissed
 * either way. dismiss() always reports failure, but reportResult lets only the first report
 * through, so a success reported just before it wins. A result from the web login screen enters
 * through handleActivityResult and follows the same path.
 */
package com.pelvorix.android.ui.pcs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;
import com.file.android.filemanaget.R;

/**
 * Sign-in to the cloud (pcs) account: its button signs in at the sign-in service (PcsAuthHelper),
 * whose account the PCS service then gives a token; the account and token are kept. However the
 * dialog closes, the caller learns once whether it signed in.
 */
public class PcsLoginDialog extends InputDialog {

    /**
     * Told once how the login ended; name and token are null when it failed.
     */
    public interface ResultCallback extends PcsDialogHelper.ResultCallback {
    }

    /**
     * Set by the first report; every later report, success or failure, is dropped.
     */
    private boolean reported = false;
    private final boolean editServer;
    private final String path;

    public PcsLoginDialog(Activity activity) {
        // The plain login: no server editing, no account path, and not opened from the chooser.
        this((Context) activity, false, null, false);
    }

    /**
     * The login from the cloud chooser: editServer when it adds the account, path of an account
     * signed in again, fromChooser when the chooser opened it.
     */
    public PcsLoginDialog(Context context, boolean editServer, String path, boolean fromChooser) {
        super(context);
        this.editServer = editServer;
        this.path = path;
        setTitle(R.string.action_login);
        setMessage(R.string.pcs_share_login);
        setConfirmButton(R.string.action_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitted = true;
                // The helper gets the context only when it is an Activity, and null otherwise; a
                // null account from it becomes a failed sign-in in signIn.
                signIn(PcsAuthHelper.authorize(mContext instanceof Activity ? (Activity) mContext : null,
                        "normal", PcsLoginDialog.this.editServer, PcsLoginDialog.this.path, null));
            }
        });
    }

    /**
     * Has the PCS service give the account (userInfo, null when the sign-in failed) a token, off
     * the UI thread, and keeps both; the dialog then closes.
     */
    private void signIn(final String userInfo) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // The token call runs on the pool thread. A null account skips the call, so token
                // is null and the failure branch runs.
                final String token = userInfo == null ? null : PcsFileSystem.getToken(userInfo);
                ThreadPools.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // On failure a toast is shown and nothing is stored; the dismiss() below
                        // then reports the failure, because nothing has been reported yet.
                        if (token == null) {
                            Toaster.showResource(mContext, R.string.netdisk_auth_failed, 1);
                        } else {
                            PcsAccountManager.getInstance().setUserInfo(userInfo);
                            AppSettings.getInstance().setPcsToken(token);
                            reportResult(true, userInfo, token);
                        }
                        // Runs on both branches, so the dialog always closes after an attempt.
                        dismiss();
                    }
                });
            }
        });
    }

    /**
     * However the dialog closes, the caller learns the login failed unless it signed in, and the
     * manager lets go of it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // After a success this report is dropped by reportResult; otherwise it tells the caller
        // the login failed, including when the user cancels.
        reportResult(false, null, null);
        PcsManager manager = PcsManager.getInstance();
        // The manager is cleared only while it still points at this dialog, so closing an older
        // dialog leaves a newer one registered.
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
        setCallback(callback);
    }

    /**
     * Shows the dialog; with cancelable false only its button closes it.
     */
    public void showDialog(boolean cancelable) {
        // With false, the back key does not close the dialog.
        setCancelable(cancelable);
        show();
    }

    /**
     * Result of the web login screen (PcsThirdPartOAuth) started from this dialog: its "userinfo"
     * when it signed in, which then gets its token.
     */
    public void handleActivityResult(int requestCode, Intent data, int resultCode) {
        // A missing intent or a false "result" extra counts as failure: the failure is reported at
        // once, and the dialog is cancelled if it is still showing.
        if (data != null && data.getBooleanExtra("result", false)) {
            signIn(data.getStringExtra("userinfo"));
            return;
        }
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
        // The callback is stored by the base dialog through setCallback; when none is set, the
        // report is still marked as made.
        if (callback != null) {
            callback.onResult(success, name, token);
        }
    }
}
