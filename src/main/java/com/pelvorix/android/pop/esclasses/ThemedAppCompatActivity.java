/*
 * AppCompat activity base whose resources pass through ThemedResources.wrap and are refreshed on
 * create and on each configuration change. As a SceneActivityHost it runs posted work on the UI
 * thread and returns itself as activity and context, but it rejects result-listener registration.
 */
package com.pelvorix.android.pop.esclasses;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import app.analysis.SceneActivityHost;

public abstract class ThemedAppCompatActivity extends AppCompatActivity implements SceneActivityHost {

    @Override
    public Resources getResources() {
        return ThemedResources.wrap(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ThemedResources)this.getResources()).refresh();
    }

    @Override
    public void post(Runnable runnable) {
        this.runOnUiThread(runnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Any exception from the refresh is caught and dropped, so a configuration change
            // cannot fail the activity through it.
            ThemedResources.wrap(super.getResources()).refresh();
        } catch (Exception e1) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            return super.dispatchKeyEvent(event);
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Override
    public void addListener(BaseActivity.ActivityResultListener listener) {
        // This host keeps no listener list, so registering or removing one always throws.
        throw new IllegalStateException("Unsupported operation!");
    }

    @Override
    public void removeListener(BaseActivity.ActivityResultListener listener) {
        throw new IllegalStateException("Unsupported operation!");
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getHostContext() {
        return this;
    }
}
