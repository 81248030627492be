/*
 * A bound service whose binder hands out the service object itself, so a client in the same
 * process can call its methods directly.
 */
package com.pelvorix.android.ui.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that lets progress notifications of running tasks be shown in the foreground, so
 * the process is kept while files are copied. Needs a service entry in the manifest.
 */
public class ESTaskService extends Service {

    private final TaskBinder binder = new TaskBinder();

    /**
     * Hands the service itself to the binding client.
     */
    public class TaskBinder extends Binder {
        public ESTaskService getService() {
            return ESTaskService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder object, created with the service.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When started, the service asks not to be restarted after the system kills its process.
        return START_NOT_STICKY;
    }
}
