/*
 * Dialog guide scene for new-file notices, valid only when the base view and
 * NewFileNotifyManager.canShowGuide() agree; otherwise it logs a debug line. Showing it reports a
 * guide_dialog "show" event. In bindData, a non-null result whose code is not 2 is read as two
 * flags. The first flag re-enables the floating notice and the second enables the system
 * notification, and each flag reports its own event.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.util.AppLog;

public class NewFileGuideScene extends BaseSceneView {

    public NewFileGuideScene(Context context, InfoShowSceneDialog parent) {
        super(context, parent);
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        if (!NewFileNotifyManager.getInstance().canShowGuide()) {
            AppLog.logDebug("========isShowGuide 不满足");
            return false;
        }
        return  true;
    }

    @Override
    public void show() {
        super.show();
        GuideStatistics.logGuideEvent("guide_dialog", "show");
    }

    @Override
    public void bindData(SceneResult result) {
        super.bindData(result);
        if (result == null) {
            return;
        }
        if (result.code == 2) {
            return;
        }
        // Any result with another code must be a DualBooleanResult, or this cast throws
        // ClassCastException.
        DualBooleanResult result1 = (DualBooleanResult) result;
        if (result1.flagFirst) {
            NewFileNotifyManager.getInstance().resetAndEnableFloat();
            GuideStatistics.logGuideEvent("guide_dialog", "open");
        }
        if (result1.flagSecond) {
            NewFileNotifyManager.getInstance().enableNotification(true);
            GuideStatistics.logGuideEvent("guide_dialog", "open_noti");
        }

    }
}
