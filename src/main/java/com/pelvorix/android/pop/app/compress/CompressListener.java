/*
 * Carries no result: onFinish is the same call after success, a wrong password and an error.
 */
package com.pelvorix.android.pop.app.compress;

/**
 * Told when a CompressTask starts and when it has finished, whatever its outcome.
 */
public interface CompressListener {
    void onStart();

    void onFinish();
}
