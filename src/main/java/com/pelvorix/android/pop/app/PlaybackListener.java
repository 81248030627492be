/*
 * Declares two argument-less callbacks, onStart and onStop.
 */
package com.pelvorix.android.pop.app;

public interface PlaybackListener {
    void onStart();

    void onStop();

}
