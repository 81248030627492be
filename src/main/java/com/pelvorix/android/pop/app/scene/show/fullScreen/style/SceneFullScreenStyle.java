/*
 * Holds the state shared by the full-screen styles: the constructor stores the context and scene
 * info, isReady reports whether both are set, and release drops the context.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen.style;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;

/**
 * Base of the full-screen styles: holds the context and the scene data; the base check only
 * requires both to be present.
 */
public abstract class SceneFullScreenStyle implements FullScreenStyle {

    protected Context context;
    protected InfoShowSceneFullScreen sceneInfo;

    public SceneFullScreenStyle(Context context, InfoShowSceneFullScreen sceneInfo) {
        this.context = context;
        this.sceneInfo = sceneInfo;
    }

    @Override
    public boolean isReady() {
        // Subclasses call this first so their field access on sceneInfo does not hit null.
        return context != null && sceneInfo != null;
    }

    @Override
    public void release() {
        context = null;
    }
}
