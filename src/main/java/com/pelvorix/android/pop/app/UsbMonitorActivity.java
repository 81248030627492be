/*
 * Reports an action, then starts FileExplorerActivity with a USB-device-attached action and the
 * NEW_TASK and CLEAR_TOP flags. It finishes itself immediately, so it shows no screen of its own.
 */
package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;

public class UsbMonitorActivity extends BaseActivity {
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        EventReporter.getInstance().reportAction("act1");
        
        Intent intent = new Intent("com.file.android.filemanaget.action.USB_DEVICE_ATTACHED");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, com.pelvorix.android.pop.view.FileExplorerActivity.class);
        
        startActivity(intent);
        finish();
    }
}
