/*
 * Mutes the media (STREAM_MUSIC) volume when the app starts. onCreate asks Utils for the
 * Application object. If it gets one, it registers a lifecycle callback that mutes once, when the
 * first activity is created, and then unregisters itself. If not, it mutes at once with the
 * provider's own context. silenceMediaVolume mutes right away and then posts five more mute calls
 * to a Handler.
 */
package com.ralralor.appclones.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public class MuteOnStartProvider extends AbstractContentProvider {
    private static final String TAG = MuteOnStartProvider.class.getSimpleName();

    /**
     * The first mute happens right away. The loop then posts five more with delays of i*1000 ms
     * (0, 1, 2, 3 and 4 seconds), so the stream is muted again if it was unmuted within that
     * window.
     */
    private static void silenceMediaVolume(final Context context) {
        Log.i(TAG, "silenceMediaVolume; ");
        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            Log.i(TAG, "silenceMediaVolume; initially silenced media volume");

            // A Handler built with no arguments binds to the calling thread's Looper, so both
            // callers must run on a thread that has one.
            Handler handler = new Handler();
            for (int i = 0; i < 5; i++) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                            Log.i(TAG, "run; silenced media volume");
                        } catch (Exception e) {
                            // A failed repeat is only logged, so the later scheduled repeats still
                            // run.
                            Log.w(TAG, e);
                        }
                    }
                }, i * 1000);
            }
        } catch (Exception e) {
            // This catch covers a failed first mute or failed scheduling; the user is told through
            // a toast on the given context.
            Toast.makeText(context, "Failed to silence media volume.", Toast.LENGTH_LONG).show();
            Log.w(TAG, e);
        }
    }

    @Override
    public boolean onCreate() {
        final Application application = Utils.getApplication();
        Log.i(TAG, "onCreate; application: " + application);
        // A null application means no lifecycle hook is possible, so muting falls back to the
        // provider context.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    Log.i(TAG, "onActivityCreated; ");
                    silenceMediaVolume(activity);
                    try {
                        // Unregistering makes this one-shot: only the first created activity
                        // triggers muting. An unregister failure is logged after muting has
                        // already happened.
                        application.unregisterActivityLifecycleCallbacks(this);
                    } catch (Exception e) {
                        Log.w(TAG, e);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });

        } else {
            // silence media volume on start
            silenceMediaVolume(getContext());
        }

        // Returning true reports the provider as loaded, whichever branch ran.
        return true;
    }

}
