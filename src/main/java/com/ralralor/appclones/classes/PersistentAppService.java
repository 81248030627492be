package com.ralralor.appclones.classes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps a cloned app's process running: the system starts it again after it was stopped.
 */
public class PersistentAppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
