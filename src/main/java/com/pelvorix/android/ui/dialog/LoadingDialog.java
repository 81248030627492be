/*
 * A loading dialog that blocks touch input and records in state whether it was dismissed, hidden,
 * shown or cancelled. Views are looked up in onCreate. updateProgressView sets visibility from
 * state and messageResId, but does nothing until messageShown is true. dismiss and cancel update
 * state before closing the window, and the dismiss listener forwards the state it finds to the
 * LoadingCallback when one is set.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.android.filemanaget.R;

public class LoadingDialog extends Dialog {
    private ViewGroup progressView;
    private TextView progressMessage;
    private Handler handler;
    /**
     * Guards updateProgressView: while this is false no view is touched, which also keeps the
     * method away from views not yet looked up.
     */
    private boolean messageShown = false;

    /** 0 for dismissed, 1 for hidden, 2 for shown, 3 for cancelled **/
    private int state = 2;

    private LoadingCallback create;
    private boolean keepOpen;
    private int messageResId;
    private int timeoutMillis;

    /**
     * Factory that sets keepOpen to false and timeoutMillis to 2000 on each new instance.
     */
    public static LoadingDialog newInstance(Context cotext) {
        LoadingDialog dialog = new LoadingDialog(cotext);
        dialog.keepOpen = false;
        dialog.timeoutMillis = 2000;
        return dialog;
    }

    protected LoadingDialog(Context context) {
        super(context, R.style.common_dialog_loading);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is bound to the main looper, whichever thread creates the dialog.
        handler = new Handler(Looper.getMainLooper());

        setContentView(R.layout.common_loading_dialog_layout);
        progressView = (ViewGroup) findViewById(R.id.progressView);
        progressMessage = (TextView) findViewById(R.id.progressMessage);
        // Runs after the view lookups, so the fields it may touch are already set.
        updateProgressView();

        setCanceledOnTouchOutside(false);

        setupListeners();
    }

    private void setupListeners() {
        // A cancel from the framework is routed to the overridden cancel, which changes state only
        // while it is 2.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (create == null) {
                    return;
                }

                // Dispatches on state as it stands when the window closes; state 2 triggers no
                // callback.
                switch (state) {
                    case 0:
                        create.onDismissed();
                        break;
                    case 1:
                        create.onHidden();
                        break;
                    case 3:
                        create.onCancelled();
                        break;
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Only a shown dialog can be cancelled; in any other state this call is ignored.
        if (state == 2) {
            state = 3;
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // state is set before super.dismiss, so the dismiss listener and updateProgressView
        // already see the new value.
        state = 0;
        updateProgressView();

        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void updateProgressView() {
        if (!messageShown) {
            return;
        }

        switch (state) {
            case 0:
                // dismissed
                progressView.setVisibility(View.GONE);
                break;
            case 1:
                // hidden
                progressView.setVisibility(View.GONE);
                break;
            case 2:
                // normal
                progressView.setVisibility(View.VISIBLE);
                break;
        }

        if (messageResId == 0) {
            progressMessage.setVisibility(View.GONE);
        } else {
            progressMessage.setVisibility(View.GONE);
            progressMessage.setText(messageResId);
        }
    }

    /**
     * Consumes every touch event, so no view in the dialog receives touches.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Returns false without calling Dialog's onKeyDown, so the dialog handles no key down itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public static interface LoadingCallback {
        public void onHidden();
        public void onDismissed();
        public void onCancelled();
    }
}
