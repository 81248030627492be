/*
 * Common base for dialog styles: it keeps the context and scene info, treats any non-null info as
 * showable, and has an empty release that subclasses may override.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public abstract  class BaseSceneDialogStyle implements SceneDialogStyle {

    protected InfoShowSceneDialog info;
    protected Context context;

    public BaseSceneDialogStyle(Context context, InfoShowSceneDialog info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public boolean canShow() {
        return info != null;
    }

    @Override
    public void release() {

    }
}
