/*
 * Builds and shows a PcsLoginDialog titled for direct sign-in, and relays its result and its
 * cancellation to listeners held here. init() puts forwarding listeners into the dialog and shows
 * it. The setters only store listeners, and while a listener is null its event is dropped.
 */
package com.pelvorix.android.ui.pcs;

import android.app.Activity;
import android.content.DialogInterface;

import com.file.android.filemanaget.R;

/**
 * Signs in directly with the saved cloud (pcs) account, in a login dialog; callbacks may be set
 * after init().
 */
public class PcsDirectDialog {
    private final Activity activity;
    private PcsLoginDialog dialog;
    private PcsLoginDialog.ResultCallback resultCallback;
    private DialogInterface.OnCancelListener cancelListener;

    public PcsDirectDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the sign-in and shows its dialog.
     */
    public void init() {
        // Each call makes a new dialog; the field keeps only the latest one.
        dialog = new PcsLoginDialog(activity);
        dialog.setTitle(R.string.toolbar_directly);
        // The listeners read the fields when they fire, so callbacks set after init() still count.
        dialog.setResultCallback(new PcsLoginDialog.ResultCallback() {
            @Override
            public void onResult(boolean success, String name, String token) {
                if (resultCallback != null) {
                    resultCallback.onResult(success, name, token);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onCancel(d);
                }
            }
        });
        // Passing true makes the dialog cancelable, so the back key can close it, and that reaches
        // cancelListener.
        dialog.showDialog(true);
    }

    public void setResultCallback(PcsLoginDialog.ResultCallback callback) {
        this.resultCallback = callback;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }
}
