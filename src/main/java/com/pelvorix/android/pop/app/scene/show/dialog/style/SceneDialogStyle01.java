/*
 * A style with a header background, an icon, a title, a message and one labelled switch, filled
 * from InfoShowSceneDialogStyle01. canShow requires that subtype and non-empty title, msg and
 * switchTxt. bindView then casts and reads those fields without checking again, so it relies on
 * canShow having passed. The single button reports a BooleanResult with code 1 and the switch
 * state.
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

import app.analysis.BooleanResult;
import app.analysis.ImageLoading;

import java.io.Serializable;

public class SceneDialogStyle01 extends BaseSceneDialogStyle {

    /**
     * BG
     */
    private RelativeLayout topLayout;

    /**
     * Switch
     */
    private SwitchCompat switchWidget;
    private TextView switchText;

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

    public SceneDialogStyle01(Context context, InfoShowSceneDialog info) {
        super(context, info);
    }

    @Override
    public boolean canShow() {
        if (!super.canShow()) {
            return false;
        }
        // The subtype is required because bindView casts to it and reads topBg and switchTxt.
        if (!(info instanceof InfoShowSceneDialogStyle01)) {
            AppLog.logWarn("========InfoShowSceneDialogStyle01 类型不匹配");
            return false;
        }
        InfoShowSceneDialogStyle01 dialogStyle01 = (InfoShowSceneDialogStyle01) info;
        if (TextUtils.isEmpty(dialogStyle01.title) || TextUtils.isEmpty(dialogStyle01.msg)
                || TextUtils.isEmpty(dialogStyle01.switchTxt)) {
            AppLog.logWarn("========title、msg、switchTxt为空");
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        // The layout comes from the app's R, while the header id in bindView comes from the
        // library R imported above; both ids must exist in this layout.
        return com.file.android.filemanaget.R.layout.scene_dialog_style_01;
    }

    @Override
    public void bindView(View view, ActionCallback2 callback) {
        InfoShowSceneDialogStyle01 dialogStyle01 = (InfoShowSceneDialogStyle01)info;

        topLayout = (RelativeLayout) view.findViewById(R.id.top);
        // A zero or negative topBg keeps the layout's own background.
        if (dialogStyle01.topBg > 0) {
            topLayout.setBackgroundResource(dialogStyle01.topBg);
        }
        switchWidget = (SwitchCompat) view.findViewById(com.file.android.filemanaget.R.id.switchWidget);
        // The switch starts on, so tapping the button without touching the switch reports flag
        // true.
        switchWidget.setChecked(true);
        switchText = (TextView) view.findViewById(com.file.android.filemanaget.R.id.txt_switch);
        iconView = (ImageView) view.findViewById(com.file.android.filemanaget.R.id.img);
        titleView = (TextView) view.findViewById(com.file.android.filemanaget.R.id.title);
        msgView = (TextView) view.findViewById(com.file.android.filemanaget.R.id.description);

        /** 按钮 */
        view.findViewById(com.file.android.filemanaget.R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BooleanResult result = new BooleanResult();
                // The switch state is read at click time, not at bind time.
                result.flag = switchWidget.isChecked();
                result.code = 1;
                callback.onClickListener(result);
            }
        });

        // A positive resource id is set first; an icon URL, if present, is then loaded with the
        // app drawable as its default.
        if (dialogStyle01.iconId > 0) {
            iconView.setImageResource(dialogStyle01.iconId);
        }
        if (!TextUtils.isEmpty(dialogStyle01.icon)) {
            ImageLoading.displayImageWithDefault(iconView, dialogStyle01.icon, com.file.android.filemanaget.R.drawable.img_file_notify_dialog);
        }
        titleView.setText(dialogStyle01.title);
        msgView.setText(dialogStyle01.msg);
        switchText.setText(dialogStyle01.switchTxt);
    }

    /**
     * 弹窗数据
     */
    public static class InfoShowSceneDialogStyle01 extends InfoShowSceneDialog implements Serializable {
        /**
         * Header background resource id, applied only when above zero.
         */
        public int topBg;
        /**
         * Label beside the switch; canShow refuses an empty one.
         */
        public String switchTxt;
    }
}
