/*
 * Dialog view for the free-space analysis scene. It reports a show event when displayed. On a
 * result that is neither null nor code 2, it opens the file explorer, stores the scene's
 * availableSize and reports a click.
 */
package com.pelvorix.android.pop.app.analysis;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.BaseSceneView;
import app.analysis.SceneResult;

public class AnalysisDialogScene extends BaseSceneView {
    public AnalysisDialogScene(Context ctx, InfoShowSceneDialog scene) {
        super(ctx, scene);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    @Override
    public void show() {
        super.show();
        AnalysisStatistics.reportShow();
    }

    @Override
    public void bindData(SceneResult data) {
        super.bindData(data);
        if (data == null)
            return;
        if (data.code == 2)
            return;

        // Expects the dialog to be an InfoAnalysisDialog, as FreeSpaceAnalysisScene and
        // AnalysisNotificationScene build it; any other type throws ClassCastException.
        InfoAnalysisDialog scene = (InfoAnalysisDialog) sceneDialog;
        showAnalysisActivity();

        // 记录最新的可用空间
        FeatureSettings appSettings = FeatureSettings.getInstance();
        // This is the key that the FreeSpaceAnalysisScene constructor seeds when it reads zero.
        appSettings.putLong("sdcard_available_memory", scene.availableSize);
        AnalysisStatistics.reportClick();
    }

    private void showAnalysisActivity() {
        Intent it = new Intent(context, FileExplorerActivity.class);
        // An application context has no task of its own, so NEW_TASK is required to start an
        // activity from it. CLEAR_TASK also drops any task the explorer already had.
        if (context instanceof FexApplication) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        it.setAction("com.pelvorix.android.pop.app.analysis.AnalysisSceneDialog");
        it.putExtra("openFrom", "a_freespace_d");
        context.startActivity(it);
    }
}
