/*
 * Uses a horizontal ProgressBar as a dialog's content, indeterminate from the start. The static
 * factory sets title, message, indeterminacy, cancelability and the cancel listener on a new
 * dialog, and returns it without showing it.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * A dialog with a title, a message and a progress wheel, for work whose end the caller reports by
 * dismissing it.
 */
public class ProgressDialog extends BaseDialog {

    public enum ProgressStyle {
        /** A turning wheel, for work of unknown length. */
        roll
    }

    private final ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context);
        // In horizontal style an indeterminate bar animates continuously instead of showing a
        // fraction.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
    }

    public void setStyle(ProgressStyle style) {
        // roll is the only constant, so any non-null style makes the bar indeterminate and null
        // turns that off.
        progressBar.setIndeterminate(style == ProgressStyle.roll);
    }

    /**
     * A progress dialog with this title and message, told of a cancel through listener; the
     * caller shows it.
     */
    public static ProgressDialog showWithCancelListener(Context context, CharSequence title, CharSequence message,
                                                        boolean indeterminate, boolean cancelable,
                                                        DialogInterface.OnCancelListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.progressBar.setIndeterminate(indeterminate);
        // When cancelable is false, back does not cancel the dialog, so the listener is not
        // reached that way.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(listener);
        return dialog;
    }
}
