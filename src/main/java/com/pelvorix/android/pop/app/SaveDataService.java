/*
 * A service that runs saveData each time it is started or bound, then stops itself three seconds
 * later whether saveData returned or threw.
 */
package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.os.IBinder;

import com.pelvorix.android.pop.esclasses.BaseService;

public class SaveDataService extends BaseService {

    private  android.os.Handler handler;


    @Override
    public IBinder onBind(Intent intent) {
        scheduleStop();
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleStop();
        // START_NOT_STICKY means the system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    private void scheduleStop() {
        handler = new android.os.Handler();
        try {
            saveData();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posting the stop in finally makes it run even after an exception.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 3000);
        }
    }

    private void saveData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
