/*
 * Reacts to Wi-Fi network-state broadcasts. When a connection is reported, it waits 200 ms on a
 * thread pool, then asks the backup manager to reschedule each backup type whose feature flag is
 * on and whose task qualifies. The receiver keeps no state between broadcasts.
 */
package com.pelvorix.android.pop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.util.ThreadPools;

import app.analysis.AutoBackupManager;
import app.analysis.TaskResult;

public class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions return early, so the network-info extra is read only for network-state
        // broadcasts.
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            return;
        }
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        NetworkInfo.State state = networkInfo.getState();
        // Only CONNECTED triggers work; all other states are ignored.
        if (NetworkInfo.State.CONNECTED.equals(state)) {
            onWifiConnected();
        }
    }

    private void onWifiConnected() {
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // The resume check runs after a 200 ms delay on the pool rather than inside onReceive.
        ThreadPools.postDelayed(() -> {
            resumeSuspendedTasks();
        }, 200);
    }

    private void resumeSuspendedTasks() {
        FeatureSettings featureSettings = FeatureSettings.getInstance();
        // Each flag is checked independently, so several types can be rescheduled in one pass, in
        // the order 4, 1, 3, 2.
        if (featureSettings.isFolderAutoBackupEnabled()) {
            resumeTask(4);
        }
        if (featureSettings.isImageAutoBackupEnabled()) {
            resumeTask(1);
        }
        if (featureSettings.isVideoAutoBackupEnabled()) {
            resumeTask(3);
        }
        if (featureSettings.isAudioAutoBackupEnabled()) {
            resumeTask(2);
        }
    }

    // Restarts a task of the given type that is in state 14 and last stopped with result code 9.
    private void resumeTask(int type) {
        int state = AutoBackupManager.getInstance().getState(type);
        if (state == 14) {
            TaskResult taskResult = AutoBackupManager.getInstance().getTaskStatus(type);
            // A null status skips scheduling.
            if (taskResult != null && taskResult.code == 9) {
                AutoBackupManager.getInstance().schedule(type, true);
            }
        }
    }
}
