/*
 * Like the one-switch style, but with two labelled switches. canShow requires
 * InfoShowSceneDialogStyle02 with non-empty title, msg, switchTxt1 and switchTxt2. bindView casts
 * to that subtype without checking again. The button reports a DualBooleanResult with code 1,
 * carrying the first and second switch states in that order.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.scenery.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.util.AppLog;

import app.analysis.DualBooleanResult;
import app.analysis.ImageLoading;

import java.io.Serializable;

public class SceneDialogStyle02 extends BaseSceneDialogStyle {

    /**
     * BG
     */
    private RelativeLayout topLayout;

    /**
     * Switch
     */
    private SwitchCompat switchWidget1;
    private TextView switchText1;
    private SwitchCompat switchWidget2;
    private TextView switchText2;

    /**
     * Icon
     */
    private ImageView iconView;

    /**
     * Title
     */
    private TextView titleView;

    /**
     * Desc
     */
    private TextView msgView;

    public SceneDialogStyle02(Context context, InfoShowSceneDialog info) {
        super(context, info);
    }

    @Override
    public boolean canShow() {
        if (!super.canShow()) {
            return false;
        }
        // The subtype check guards the cast in bindView, which reads topBg and both labels.
        if (!(info instanceof InfoShowSceneDialogStyle02)) {
            AppLog.logWarn("========InfoShowSceneDialogStyle02 类型不匹配");
            return false;
        }
        InfoShowSceneDialogStyle02 dialogStyle02 = (InfoShowSceneDialogStyle02) info;
        // All four texts are required; an empty second label alone blocks the dialog.
        if (TextUtils.isEmpty(dialogStyle02.title) || TextUtils.isEmpty(dialogStyle02.msg)
                    || TextUtils.isEmpty(dialogStyle02.switchTxt1) || TextUtils.isEmpty(dialogStyle02.switchTxt2)) {
            AppLog.logWarn("========title、msg、switchTxt1、switchTxt2为空");
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return com.file.android.filemanaget.R.layout.scene_dialog_style_02;
    }

    @Override
    public void bindView(View view, ActionCallback2 callback) {
        InfoShowSceneDialogStyle02 dialogStyle02 = (InfoShowSceneDialogStyle02) info;

        // The header id comes from the library R imported above, and the other ids from the app's
        // R; both must exist in the style 02 layout.
        topLayout = (RelativeLayout) view.findViewById(R.id.top);
        // Only a positive topBg replaces the layout's background.
        if (dialogStyle02.topBg > 0) {
            topLayout.setBackgroundResource(dialogStyle02.topBg);
        }
        switchWidget1 = (SwitchCompat) view.findViewById(com.file.android.filemanaget.R.id.switchWidget_01);
        // Both switches start checked, so an untouched dialog reports true for both flags.
        switchWidget1.setChecked(true);
        switchWidget2 = (SwitchCompat) view.findViewById(com.file.android.filemanaget.R.id.switchWidget_02);
        switchWidget2.setChecked(true);
        switchText1 = (TextView) view.findViewById(com.file.android.filemanaget.R.id.txt_switch_01);
        switchText2 = (TextView) view.findViewById(com.file.android.filemanaget.R.id.txt_switch_02);
        iconView = (ImageView) view.findViewById(com.file.android.filemanaget.R.id.img);
        titleView = (TextView) view.findViewById(com.file.android.filemanaget.R.id.title);
        msgView = (TextView) view.findViewById(com.file.android.filemanaget.R.id.description);

        /** 按钮 */
        view.findViewById(com.file.android.filemanaget.R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DualBooleanResult result = new DualBooleanResult();
                // States are read at click time: flagFirst comes from switchWidget_01 and
                // flagSecond from switchWidget_02.
                result.flagFirst = switchWidget1.isChecked();
                result.flagSecond = switchWidget2.isChecked();
                result.code = 1;
                callback.onClickListener(result);
            }
        });

        // A positive resource id is set first; a non-empty icon URL is then loaded with the app
        // drawable as its default.
        if (dialogStyle02.iconId > 0) {
            iconView.setImageResource(dialogStyle02.iconId);
        }
        if (!TextUtils.isEmpty(dialogStyle02.icon)) {
            ImageLoading.displayImageWithDefault(iconView, dialogStyle02.icon, com.file.android.filemanaget.R.drawable.img_file_notify_dialog);
        }
        titleView.setText(dialogStyle02.title);
        msgView.setText(dialogStyle02.msg);
        switchText1.setText(dialogStyle02.switchTxt1);
        switchText2.setText(dialogStyle02.switchTxt2);
    }

    /**
     * 弹窗数据
     */
    public static class InfoShowSceneDialogStyle02 extends InfoShowSceneDialog implements Serializable {
        /**
         * Header background resource id, applied only when above zero.
         */
        public int topBg;
        /**
         * Label for the first switch; canShow refuses an empty one.
         */
        public String switchTxt1;
        /**
         * Label for the second switch; canShow refuses an empty one.
         */
        public String switchTxt2;
    }
}
