/*
 * Started service that, on each start, begins Bluetooth discovery when a default adapter exists
 * and is enabled, then stops that start by its id. START_NOT_STICKY means the system does not
 * restart it after it is killed.
 */
package app.analysis;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Looks for the Bluetooth devices in reach: starts the adapter's discovery, then stops itself.
 */
public class ScanService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, ScanService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && adapter.isEnabled()) {
                adapter.startDiscovery();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
