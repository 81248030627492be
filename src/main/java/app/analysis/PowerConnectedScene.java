/*
 * Scene group that, once onStart has run, listens on the application context for the
 * power-connected broadcast and calls start() each time it arrives, without putting any extras
 * into its actions.
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;

public class PowerConnectedScene extends SceneGroup {
    private PowerReceiver powerReceiver;

    public PowerConnectedScene(int sceneType) {
        super(sceneType);
        powerReceiver = new PowerReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        // The receiver is built once in the constructor and reused here, so nothing is registered
        // until onStart is called.
        FexApplication.getInstance().registerReceiver(powerReceiver, intentFilter);
    }

    private class PowerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logWarn("========PowerChange");
            start();
        }

    }
}
