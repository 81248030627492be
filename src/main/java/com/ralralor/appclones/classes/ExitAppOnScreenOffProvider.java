/*
 * Keeps a set of live activities, filled and emptied by the created and destroyed callbacks. After
 * init it listens for the screen-off broadcast. On that broadcast it finishes each tracked
 * activity and then ends the whole process. The set is shared between the lifecycle callbacks and
 * the receiver.
 */
package com.ralralor.appclones.classes;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ExitAppOnScreenOffProvider extends AbstractActivityContentProvider {
    private static final String TAG = ExitAppOnScreenOffProvider.class.getSimpleName();

    private Set<Activity> mActivities = new HashSet<>();
    /**
     * Handler() binds to the Looper of the thread that constructs this provider, so the exit
     * runnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onActivityCreated(Activity activity) {
        mActivities.add(activity);
    }

    @Override
    protected void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    protected boolean onInit(Application app) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive; intent: " + intent);
                for (Activity activity : mActivities) {
                    activity.finish();
                }
                // The exit runs 3000 ms after the finish calls are issued, not at once, and it
                // stops the process regardless of other pending work.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 3000);
            }
        }, intentFilter);
        return true;
    }
}
