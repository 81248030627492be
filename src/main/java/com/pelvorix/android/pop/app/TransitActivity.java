/*
 * Relays a launcher shortcut to the file explorer and finishes at once, so it never shows a screen
 * of its own.
 */
package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.app.shortcut.ShortcutUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.SdcardNotificationManager;

/**
 * Target of the launcher shortcuts: passes the shortcut on to the file explorer, turning the disk
 * analysis shortcut into the explorer's analysis action, and closes itself.
 */
public class TransitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, FileExplorerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the analysis shortcut's action is translated; any other launch opens the explorer
        // with no action.
        if (ShortcutUtils.shortcutAction.equals(getIntent().getAction())) {
            intent.setAction(SdcardNotificationManager.analysisAction);
        }
        startActivity(intent);
        finish();
    }
}
