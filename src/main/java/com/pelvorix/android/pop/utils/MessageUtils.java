/*
 * Builds a dialog and shows it at once, with the hint string as its title, message as its text and
 * one OK button that has no listener. No code of the app runs when the user taps OK.
 */
package com.pelvorix.android.pop.utils;

import android.app.Activity;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

/**
 * A message the user reads and closes.
 */
public class MessageUtils {

    public static void showMessage(Activity activity, String message) {
        new BaseDialog.Builder(activity).setTitle(R.string.message_hint).setMessage(message)
                .setPositiveButton(R.string.confirm_ok, null).show();
    }
}
