/*
 * Reacts to each broadcast it receives by refreshing the SD card notification. It returns early
 * when the launch guard says to skip (recording that skip) or when readiness is required and the
 * app is not ready. The thread that warms the thread pools starts before the readiness check, so
 * it runs even when the refresh is skipped.
 */
package com.pelvorix.android.pop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.LaunchGuard;
import com.pelvorix.android.util.ThreadPools;

import app.analysis.SdcardNotificationManager;

import java.util.Random;

public class StartServiceReceiver extends BroadcastReceiver {

    private static final Random random = new Random();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LaunchGuard.shouldSkip()) {
            LaunchGuard.recordSkip(context.getApplicationContext(), "f_rece_r");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThreadPools.warmUp();
            }
        }).start();

        if (AppConfig.REQUIRE_READY) {
            if (!FexApplication.getInstance().isReady()) {
                return;
            }
        }

        if ("com.pelvorix.action.PERFNOTIFY".equalsIgnoreCase(intent.getAction())) {
        }

        handleService(context, intent);

    }

    private void handleService(Context context, Intent intent) {
        // The refresh only runs while the notification manager reports itself enabled.
        if (!SdcardNotificationManager.getInstance().isEnabled()) {
            return;
        }

        SdcardNotificationManager.getInstance().refresh();
    }

}
