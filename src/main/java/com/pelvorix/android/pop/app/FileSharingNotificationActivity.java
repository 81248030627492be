/*
 * Shows the file_name extra as a single plain text view under the share title; the screen has no
 * other controls.
 */
package com.pelvorix.android.pop.app;

import android.os.Bundle;
import android.widget.TextView;

import com.file.android.filemanaget.R;

import app.analysis.BaseActivity;

/**
 * Opened from the "play to" notification: names the files being played on the other device.
 */
public class FileSharingNotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_share);
        TextView names = new TextView(this);
        // A missing extra gives null, which a TextView shows as empty text.
        names.setText(getIntent().getStringExtra("file_name"));
        setContentView(names);
    }
}
