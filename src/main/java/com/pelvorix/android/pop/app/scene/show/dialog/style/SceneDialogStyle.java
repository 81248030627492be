/*
 * Contract for a dialog style: canShow validates data, getLayoutId names the layout, bindView
 * wires it and reports clicks, and release frees resources.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.view.View;

import app.analysis.SceneResult;

public interface SceneDialogStyle {

    boolean canShow();

    int getLayoutId();

    void bindView(View view, ActionCallback2 callback);

    void release();

    interface ActionCallback2 {
        /**
         * 结果回调
         * @param result
         */
        void onClickListener(SceneResult result);
    }
}
