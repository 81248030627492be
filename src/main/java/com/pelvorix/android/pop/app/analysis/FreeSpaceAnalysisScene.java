/*
 * Free-space scene that, when displayed, reads the first SdcardSpaceCondition among its checkers.
 * It then shows a heads-up notification or a dialog carrying those figures, with defaults filled
 * by AnalysisDialogDefaults. The constructor seeds the stored available-memory setting, which
 * AnalysisDialogScene overwrites on click.
 */
package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.fs.util.FormatUtils;

import app.analysis.Condition;
import app.analysis.SceneLauncher;
import app.analysis.SdcardSpaceCondition;
import app.analysis.UserStateScene;

public class FreeSpaceAnalysisScene extends UserStateScene {
    public FreeSpaceAnalysisScene(int sceneType, int sceneActionType) {
        super(sceneType, sceneActionType);
        FeatureSettings appSettings = FeatureSettings.getInstance();
        long value = appSettings.getLong("sdcard_available_memory", Long.valueOf(0));
        // Zero counts as unset, so a stored 0 is re-seeded on every construction. The seed is the
        // product of the second and third storage-info entries.
        if (value == 0) {
            long[] infos = FormatUtils.getStorageInfo(AppContext.getContext());
            appSettings.putLong("sdcard_available_memory", infos[1] * infos[2]);
        }
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    protected void onDisplay() {
        super.onDisplay();
        AnalysisSceneConfig config = (AnalysisSceneConfig) this.sceneState;
        long memoryAvaliable = 0;
        int percent = 0;
        long size = 0;
        // With no SdcardSpaceCondition, all three figures stay 0 and fillDefaults falls back to a
        // title with 20.
        for (Condition condition : checkers) {
            if (!(condition instanceof SdcardSpaceCondition)) {
                continue;
            }
            SdcardSpaceCondition cond = (SdcardSpaceCondition) condition;
            // usedSpace, not remainingSpace, becomes availableSize below.
            memoryAvaliable = cond.usedSpace;
            percent = cond.remainingPercent;
            size = cond.remainingSpace;
            break;
        }
        // The first range gets a style-1 heads-up notification, which AnalysisNotificationScene
        // turns into a style-3 dialog in onShow. Later ranges go straight to a style-3 dialog.
        if (isFirstRange()) {
            InfoAnalysisNotification info = new InfoAnalysisNotification();
            info.copy(createNotification());
            info.notificationStyle = 1;
            info.isHeadUp = true;
            info.availableSize = memoryAvaliable;
            info.cutDownPercent = percent;
            info.cutDownSize = size;
            AnalysisDialogDefaults.fillDefaults(info);
            SceneLauncher.showNotification(getContext(), info);
        } else {
            InfoAnalysisDialog info = new InfoAnalysisDialog();
            info.copy(createDialog());
            info.dialogStyle = 3;
            info.availableSize = memoryAvaliable;
            info.cutDownPercent = percent;
            info.cutDownSize = size;
            AnalysisDialogDefaults.fillDefaults(info);
            SceneLauncher.showDialog(getContext(), info);
        }
    }

    @Override
    public void saveRecord() {
        super.saveRecord();
    }

}
