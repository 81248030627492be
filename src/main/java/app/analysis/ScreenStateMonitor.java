/*
 * Tracks screen state from system broadcasts, registered on the application context at
 * construction. Screen-off sets the flag false, and only user-present (unlock) sets it true and
 * asks SceneManager to clear scene 3. Screen-on alone just logs.
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;

/**
 * 描述：屏幕监听
 */
public class ScreenStateMonitor {

    private ScreenReceiver receiver;
    /**
     * Reads true until the first screen-off broadcast arrives.
     */
    private boolean screenOn = true;

    public ScreenStateMonitor() {
        receiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        FexApplication.b().registerReceiver(receiver, filter);
    }

    public boolean isScreenOn() {
        return screenOn;
    }


    private class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();

            // Screen-on leaves screenOn unchanged, so a device that is woken but still locked
            // keeps reporting false.
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                AppLog.logError("sceneScreen", "开屏");
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                AppLog.logError("sceneScreen", "锁屏");
                screenOn = false;
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                AppLog.logError("sceneScreen", "解锁");
                screenOn = true;
                SceneManager.getInstance().clearScene(3);
            }

        }
    }
}
