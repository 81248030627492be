/*
 * Scene group triggered by the system low-battery broadcast: onStart registers a receiver on the
 * application context, and each broadcast turns the battery reading into a percentage, writes it
 * into every action as "battery", then calls start().
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;

public class LowBatteryScene extends SceneGroup {
    private BatteryReceiver batteryReceiver;

    public LowBatteryScene(int sceneType) {
        super(sceneType);
        batteryReceiver = new BatteryReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        FexApplication.getInstance().registerReceiver(batteryReceiver, intentFilter);
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scales the raw level to 0–100 with integer division, so level 30 on scale 200 gives
            // 15; missing extras fall back to level 0 and scale 100.
            level = level * 100 / scale;
            AppLog.logWarn("========LowBattery " + level);
            // 更新所有动作
            for (SceneBase action : actions) {
                action.putExtra("battery", level);
            }
            start();
        }

    }
}
