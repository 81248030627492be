/*
 * Contract for one full-screen look: a readiness check, its layout id, binding an inflated root to
 * a result callback, and release.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen.style;

import android.view.View;

import app.analysis.SceneResult;

public interface FullScreenStyle {

    public boolean isReady();

    public void release();

    public void bindView(View rootView, ActionCallback2 callback);

    public int getLayoutId();

    public interface ActionCallback2 {
        void onAction(SceneResult result);
    }

}
