package com.pelvorix.android.pop.app;

import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.widget.DirChooserDialog;

/**
 * A screen that is only a folder chooser, opened at the storage root; the screen closes when the
 * chooser does. Subclasses set the chooser's buttons in onCreate. Without the storage permission
 * (the splash screen asks for it, then the screen is recreated) dialog stays null.
 */
public class FileChooserActivity extends ESActivity {
    protected DirChooserDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        dialog = new DirChooserDialog(this, PathUtils.getPrimaryStoragePath(), null, true, false);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // When the screen is only being recreated, the new one (same token) keeps going.
                if (!isChangingConfigurations()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Shown once the subclass has set its buttons.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
