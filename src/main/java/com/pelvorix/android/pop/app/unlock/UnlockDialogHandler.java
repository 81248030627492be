/*
 * A scene dialog for unlocking a feature. isValid checks the dialog info's lock id, and show logs
 * the display and reports a page trace with the default premium sku. bindData turns result code 3
 * into an unlock request and code 4 into a sku click log.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.AppLog;

import app.analysis.AdResponse;
import app.analysis.BaseSceneView;
import app.analysis.PremiumHelper;
import app.analysis.SceneResult;
import app.analysis.StringResult;

public class UnlockDialogHandler extends BaseSceneView {
    private InfoUnlockDialog dialogInfo;

    public UnlockDialogHandler(Context context, InfoShowSceneDialog info) {
        super(context, info);
        // The scene info must be an InfoUnlockDialog or null; any other type fails this cast.
        dialogInfo = (InfoUnlockDialog) info;
    }

    @Override
    public boolean isValid() {
        // Missing info or a missing lock id logs error 2, which UnlockStatistics sends as
        // "unlock_theme_new_user_error_2".
        if (dialogInfo == null || TextUtils.isEmpty(dialogInfo.lock_Id)) {
            AppLog.logWarn("========lock_Id 为空");
            UnlockStatistics.logError(2);
            return false;
        }
        return UnlockUtils.isLockRemote(dialogInfo.lock_Id, true);
    }

    @Override
    public void show() {
        super.show();
        UnlockStatistics.logUnlockAction(dialogInfo.lock_Id, dialogInfo.from, "show", dialogInfo.adType);

        AdResponse response = PremiumSkuConfig.getInstance().loadConfig();
        // Without a PremiumSkuData config the page trace is skipped; the show log above is sent
        // either way.
        if (!(response instanceof PremiumSkuData)) {
            return;
        }

        PremiumSkuData data = (PremiumSkuData) response;
        PremiumHelper.reportPageTrace(dialogInfo.getRoute(), null, data.defaultPlusSku.skuId);
    }

    @Override
    public void bindData(final SceneResult result) {
        super.bindData(result);

        if (result == null) {
            return;
        }

        // Result codes other than 3 and 4 are ignored.
        switch (result.code) {
            case 3:
                requestUnlock();
                break;
            case 4:
                if (result instanceof StringResult) {
                    StringResult stringResult = (StringResult) result;
                    // The result's text is logged in the feature field, together with button type
                    // "lacp".
                    UnlockStatistics.logUnlockActionWithSku(stringResult.text, dialogInfo.from, "click", "lacp");
                }
                break;
        }
    }

    private void requestUnlock() {
        // A request is sent only for a positive scene action type, as request type 2 carrying the
        // dialog's scene, action and origin.
        if (dialogInfo.sceneActionType <= 0) {
            return;
        }

        UnlockController.UnlockRequest request = new UnlockController.UnlockRequest<>();
        request.setContext(context)
                .setRequestType(2)
                .setLockId(dialogInfo.lock_Id)
                .setRoute(TraceRoute.create(dialogInfo.from, dialogInfo.lock_Id))
                .setSceneType(dialogInfo.sceneType)
                .setActionType(dialogInfo.sceneActionType)
                .setFrom(dialogInfo.from);
        UnlockController.getInstance().dispatch(request);
    }
}
