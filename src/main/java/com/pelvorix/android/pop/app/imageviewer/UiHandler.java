/*
 * A Handler bound to the main looper whatever thread creates it, so its messages always run on the
 * UI thread.
 */
package com.pelvorix.android.pop.app.imageviewer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the viewer's work on the main thread.
 */
public class UiHandler extends Handler {
    public UiHandler() {
        super(Looper.getMainLooper());
    }
}
