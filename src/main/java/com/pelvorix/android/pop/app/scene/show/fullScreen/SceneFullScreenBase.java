/*
 * Pairs a SceneController with a FullScreenStyle to run one full-screen scene inside an Activity.
 * show inflates the style's layout as the activity's whole content. It binds that layout with a
 * callback that hands the chosen result to the scene controller and then finishes the activity,
 * and it starts the controller. destroy drops both references, after which handleBack does
 * nothing.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.app.scene.show.fullScreen.style.FullScreenStyle;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;

import app.analysis.SceneController;
import app.analysis.SceneResult;

public class SceneFullScreenBase implements FullScreenController {
    protected Context context;
    private SceneController sceneHelper;
    private FullScreenStyle style;

    public SceneFullScreenBase(Context context, SceneController sceneController, FullScreenStyle style) {
        this.context = context;
        this.sceneHelper = sceneController;
        this.style = style;
    }

    @Override
    public boolean isReady() {
        if (sceneHelper == null || style == null) {
            return false;
        }
        // Both checks gate show, so a style's bindView can rely on the fields its own isReady
        // verified.
        return sceneHelper.isValid() && style.isReady();
    }

    @Override
    public void show() {
    	style.bindView(inflateView(), new FullScreenStyle.ActionCallback2() {
            @Override
            public void onAction(SceneResult sceneResult) {
                sceneHelper.onResult(sceneResult);
                finishActivity();
            }
        });
        sceneHelper.start();
    }

    @Override
    public void destroy() {
        sceneHelper = null;
        if (style != null) {
            style.release();
            style = null;
        }
    }


    @Override
    public void handleBack() {
        if (sceneHelper != null) {
            sceneHelper.stop();
        }
    }

    private View inflateView() {
        View view = WrappedLayoutInflater.wrap(context).inflate(style.getLayoutId(), null);
        ((Activity) context).setContentView(view);
        return view;
    }

    protected void finishActivity() {
        ((Activity) context).finish();
    }

}
