/*
 * A single checkbox screen for the receiver's network choice. Each toggle is written to
 * AppSettings at once, and the result is always RESULT_OK so the caller reloads its setup on
 * return.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvorix.android.pop.AppSettings;
import com.file.android.filemanaget.R;

import app.analysis.BaseActivity;

/**
 * The receiver's setting: wait on the current Wi-Fi rather than open a hotspot. It answers
 * RESULT_OK, so that the receive screen sets itself up again when the choice changed.
 */
public class FileTransferSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox useCurrentWifi = new CheckBox(this);
        useCurrentWifi.setText(R.string.sender_use_current_wifi);
        // Starts from the stored value, so the box reflects the current choice every time the
        // screen opens.
        useCurrentWifi.setChecked(AppSettings.getInstance().isUseCurrentWifi());
        useCurrentWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setUseCurrentWifi(isChecked);
            }
        });
        setContentView(useCurrentWifi);
        // Set before any toggle and whether or not anything changes, so the caller cannot use the
        // result to detect a real change.
        setResult(RESULT_OK);
    }
}
