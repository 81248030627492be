/*
 * Notification scene for the new-file guide. It is offered only when the base scene has info and
 * the manager allows a guide, and tapping it opens the guide dialog. Both callbacks report a guide
 * event first.
 */
package app.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle02;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

public class NewFileGuideNotification extends NotificationSceneBase {

    public NewFileGuideNotification(Context mContext, InfoShowSceneNotification info) {
        super(mContext, info);
    }

    @Override
    public boolean hasSceneInfo() {
        if (!super.hasSceneInfo()) {
            return false;
        }
        if (!NewFileNotifyManager.getInstance().canShowGuide()) {
            AppLog.logWarn("========isShowGuide 不满足");
            return false;
        }
        return true;
    }

    @Override
    public void onCancel() {
        GuideStatistics.logGuideEvent("guide_noti", "show");
    }

    @Override
    public void onShow() {
        GuideStatistics.logGuideEvent("guide_noti", "noti_click");
        SceneDialogStyle02.InfoShowSceneDialogStyle02 dialogStyle02 = new SceneDialogStyle02.InfoShowSceneDialogStyle02();
        // The dialog copies the scene type and action type from this notification's scene info;
        // its remaining content comes from resources.
        dialogStyle02.sceneType = sceneInfo.sceneType;
        dialogStyle02.sceneActionType = sceneInfo.sceneActionType;
        dialogStyle02.dialogStyle = 2;
        // Each empty text field falls back to the confirm_ok string, including msg and title.
        // GuideStyleFiller.fillDialogStyle uses the notify message and title strings instead.
        if (TextUtils.isEmpty(dialogStyle02.btn)) {
            dialogStyle02.btn = SceneHelper.getString(
                    R.string.confirm_ok);
        }
        if (TextUtils.isEmpty(dialogStyle02.msg)) {
            dialogStyle02.msg = SceneHelper.getString(
                    R.string.confirm_ok);
        }
        if (TextUtils.isEmpty(dialogStyle02.title)) {
            dialogStyle02.title = SceneHelper.getString(
                    R.string.confirm_ok);
        }
        if (TextUtils.isEmpty(dialogStyle02.icon)) {
            dialogStyle02.iconId = R.drawable.img_file_notify_dialog;
        }
        // The top background and switch labels match fillDialogStyle and are set unconditionally.
        dialogStyle02.topBg = R.drawable.file_notify_guide_dialog_top_bg;
        String buttonText1 = SceneHelper.getString(
                R.string.file_notify_guide_dialog_switch_button_float);

        String buttonText2 = SceneHelper.getString(R.string.file_notify_guide_dialog_switch_button_notification);
        dialogStyle02.switchTxt1 = buttonText1;
        dialogStyle02.switchTxt2 = buttonText2;

        // Falls back to the application context when this scene has none, so the dialog can still
        // be launched.
        Context showContext = context == null ? FexApplication.getInstance() : context;
        SceneLauncher.showDialog(showContext, dialogStyle02);

    }

}
