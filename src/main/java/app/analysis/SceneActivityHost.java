/*
 * Extends SceneHost with what a scene needs from an activity: posting work, subscribing to
 * activity results through BaseActivity's listener type, and reaching the Activity itself.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.pop.esclasses.BaseActivity;

/**
 * An activity that runs work on its UI thread and passes its activity results to registered
 * listeners.
 */
public interface SceneActivityHost extends SceneHost {
    void post(Runnable action);

    void addListener(BaseActivity.ActivityResultListener listener);

    void removeListener(BaseActivity.ActivityResultListener listener);

    Activity getActivity();
}
