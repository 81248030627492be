/*
 * Hosts one full-screen scene: reads the scene description from the launching intent, asks
 * SceneFullScreenFactory for a controller, and shows it only when the controller reports ready.
 * closeScene tells scene listeners whether the scene was shown, and a scene that is not shown
 * finishes the activity at once. A back press stops the controller, logs a back event and starts a
 * follow-up activity before the normal back handling finishes this one. onDestroy releases the
 * controller.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.SceneFullScreenFactory;
import app.analysis.SceneManager;

public class SceneFullScreenActivity extends BaseActivity {
    private InfoShowSceneFullScreen sceneInfo;
    private FullScreenController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any content view is attached, so the scene covers the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent() != null) {
            sceneInfo = (InfoShowSceneFullScreen) getIntent().getSerializableExtra("scene_full_screen");
        }
        // Covers both a missing intent and a missing extra; closeScene then skips listener
        // notification because sceneInfo is null, and finishes.
        if (sceneInfo == null) {
            closeScene(false);
            return;
        }
        initController();
        if (controller != null && controller.isReady()) {
            controller.show();
            // Reports the scene as shown; with true, closeScene leaves the activity open so the
            // controller's view stays on screen.
            closeScene(true);
            onShowComplete();
        } else {
            closeScene(false);
        }
    }

    private void onShowComplete(){

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Zero for both animation resources closes the activity with no transition.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (controller != null) {
            controller.handleBack();
        }
        // Logs a back event keyed by the scene's style and feature; SceneFullScreenStats drops it
        // if either is empty.
        SceneFullScreenStats.reportBack(sceneInfo.style, sceneInfo.feature);
    	// Starts the follow-up screen before super.onBackPressed finishes this activity.
    	createDiskAnalysisShortcut();
        super.onBackPressed();
    }

    /**
     * show=true only notifies, while show=false notifies and then finishes, so each path out of
     * onCreate that has a sceneInfo notifies listeners exactly once.
     */
    protected void closeScene(boolean show) {
        if (sceneInfo != null) {
            SceneManager.getInstance().notifyListeners(sceneInfo.sceneType, sceneInfo.sceneActionType, show);
        }
        if (!show) {    // 未显示scene则结束当前activity
            finish();
        }
    }

    private void initController() {
        controller = SceneFullScreenFactory.create(this, sceneInfo);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getIntent().putExtra("scene_dialog", sceneInfo);
    }
	
    /**
     * Picks the activity to open after back: a target_intent extra that is an Intent resolving to
     * an exported activity, or else FileExplorerActivity with splash set to show_app.
     */
    public void createDiskAnalysisShortcut() {
        Intent targetIntent;
        Intent intent = getIntent();
        if (intent != null) {
            Parcelable p = intent.getParcelableExtra("target_intent");
            if (p instanceof Intent && isLaunchable((Intent) p)) {
                targetIntent = (Intent) p;
                // URI grant flags are cleared so the forwarded intent passes on none of this app's
                // read, write, persistable or prefix URI permissions.
                targetIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            } else {
                targetIntent = new Intent(this, FileExplorerActivity.class);
                targetIntent.putExtra("splash", "show_app");
            }
        } else {
            targetIntent = new Intent(this, FileExplorerActivity.class);
            targetIntent.putExtra("splash", "show_app");
        }
        startActivity(targetIntent);
    }

    /**
     * True only when the package manager resolves the intent to an exported activity; a null
     * result or any exception gives false.
     */
    private boolean isLaunchable(Intent intent) {
        try {
            ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
            return info != null && info.activityInfo != null && info.activityInfo.exported;
        } catch (Exception e) {
            return false;
        }
    }
}
