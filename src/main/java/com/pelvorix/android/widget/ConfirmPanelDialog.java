/*
 * Gives subclasses a dialog whose view they build with setContentWithButtons, which puts their
 * content in a vertical layout above two equal-width buttons. Cancel always dismisses, OK hands
 * off to the subclass's onOk, and taps outside don't cancel. Every show also sets the window's
 * height from the screen height.
 */
package com.pelvorix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.file.android.filemanaget.R;

/**
 * Base of the log page's dialogs built in code: a content view above a cancel and an OK button.
 * Cancel and back only close the dialog, OK calls {@link #onOk}; touches outside do nothing.
 */
public abstract class ConfirmPanelDialog extends Dialog {

    protected final Context context;

    /**
     * Back closes the dialog like cancel.
     */
    public DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acts on key up only and consumes it; other keys return false, so normal handling
            // goes on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
                return true;
            }
            return false;
        }
    };

    protected ConfirmPanelDialog(Context context) {
        super(context, R.style.common_alert_dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Called when OK is clicked; the dialog stays open unless this dismisses it.
     */
    protected abstract void onOk();

    /**
     * Sets the dialog's view: content (laid out with contentParams, or the default ones when
     * null) above the cancel and OK buttons.
     */
    protected void setContentWithButtons(View content, LinearLayout.LayoutParams contentParams) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The content is added first, so it sits above the button row.
        if (contentParams != null) {
            root.addView(content, contentParams);
        } else {
            root.addView(content);
        }
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.confirm_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(R.string.confirm_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        // Zero width with weight 1 splits the row into equal halves for the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, since adjustWindowHeight does nothing until the dialog is
        // showing.
        adjustWindowHeight();
    }

    /**
     * While showing, limits the height to 80% of the screen in landscape and 90% in portrait.
     */
    public void adjustWindowHeight() {
        if (!isShowing()) {
            return;
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        int screen = context.getResources().getDisplayMetrics().heightPixels;
        // The screen counts as landscape when it is wider than tall.
        boolean landscape = context.getResources().getDisplayMetrics().widthPixels > screen;
        WindowManager.LayoutParams lp = window.getAttributes();
        // This sets an exact height, not a maximum: a portrait screen 1920 pixels high gives 1728,
        // and a landscape one 1080 high gives 864.
        lp.height = (int) (screen * (landscape ? 0.8 : 0.9));
        window.setAttributes(lp);
    }
}
