package com.ralralor.appclones.classes;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * A provider that acts on the activities of the app it is created in: once onInit accepts the
 * application, it is told of each activity created, resumed and destroyed, and every second of
 * the activity in front (onActivityTimer), so that it can apply its change again.
 */
public abstract class AbstractActivityContentProvider extends AbstractContentProvider {
    private static final String TAG = AbstractActivityContentProvider.class.getSimpleName();
    private static final long TIMER_INTERVAL = 1000;

    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
    private Activity mResumedActivity;

    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            if (mResumedActivity != null) {
                try {
                    onActivityTimer(mResumedActivity);
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
                mTimerHandler.postDelayed(this, TIMER_INTERVAL);
            }
        }
    };

    @Override
    public boolean onCreate() {
        Application application = Utils.getApplication();
        if (application == null && getContext() != null) {
            application = (Application) getContext().getApplicationContext();
        }
        if (application == null || !onInit(application)) {
            return false;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AbstractActivityContentProvider.this.onActivityCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mResumedActivity = activity;
                AbstractActivityContentProvider.this.onActivityResumed(activity);
                mTimerHandler.removeCallbacks(mTimer);
                mTimerHandler.postDelayed(mTimer, TIMER_INTERVAL);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (mResumedActivity == activity) {
                    mResumedActivity = null;
                    mTimerHandler.removeCallbacks(mTimer);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AbstractActivityContentProvider.this.onActivityDestroyed(activity);
            }
        });
        return true;
    }

    /**
     * Reads the provider's settings; false leaves the activities alone.
     */
    protected boolean onInit(Application application) {
        return true;
    }

    protected void onActivityCreated(Activity activity) {
    }

    protected void onActivityResumed(Activity activity) {
    }

    protected void onActivityDestroyed(Activity activity) {
    }

    protected void onActivityTimer(Activity activity) {
    }

    /**
     * The top view of the activity's window.
     */
    protected View getRootView(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
