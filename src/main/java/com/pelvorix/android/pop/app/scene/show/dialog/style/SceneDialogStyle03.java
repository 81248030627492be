/*
 * A style with an icon, a title, a description, a close image and a done button, filled straight
 * from the base InfoShowSceneDialog with no subtype. canShow needs non-empty title, msg and btn.
 * The close image reports a plain SceneResult with code 2 and the done button reports code 1.
 * Neither is a StringResult, so the host dialog dismisses on both.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

import app.analysis.ImageLoading;
import app.analysis.SceneResult;

public class SceneDialogStyle03 extends BaseSceneDialogStyle {

    /**
     * Icon
     */
    private ImageView iconView;

    /**
     * Close Btn
     */
    private ImageView closeView;

    /**
     * Title
     */
    private TextView titleView;

    /**
     * Desc
     */
    private TextView descView;

    /**
     * Done Btn
     */
    private Button doneButton;

    public SceneDialogStyle03(Context context, InfoShowSceneDialog info) {
        super(context, info);
    }

    @Override
    public boolean canShow() {
        if (!super.canShow()) {
            return false;
        }
        // No subtype check is needed because only base fields are read here and in bindView.
        if (TextUtils.isEmpty(info.title) || TextUtils.isEmpty(info.msg)
                || TextUtils.isEmpty(info.btn)) {
            AppLog.logWarn("========title、msg、btn为空");
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_dialog_style_03;
    }

    @Override
    public void bindView(View view, ActionCallback2 callback) {
        iconView = (ImageView) view.findViewById(R.id.analysis_scene_dialog_img_icon);
        closeView = (ImageView) view.findViewById(R.id.analysis_scene_dialog_img_close);
        titleView = (TextView) view.findViewById(R.id.analysis_scene_dialog_txt_title);
        descView = (TextView) view.findViewById(R.id.analysis_scene_dialog_txt_desc);
        doneButton = (Button) view.findViewById(R.id.analysis_scene_dialog_btn_done);

        titleView.setText(info.title);
        descView.setText(info.msg);
        doneButton.setText(info.btn);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneResult result = new SceneResult();
                // Code 2 marks a close, the same code the unlock style uses for its close.
                result.code = 2;
                callback.onClickListener(result);
            }
        });

        // A positive resource id is set first; a non-empty icon URL is then loaded with the
        // analyse drawable as its default.
        if (info.iconId > 0) {
            iconView.setImageResource(info.iconId);
        }

        if (!TextUtils.isEmpty(info.icon)) {
            ImageLoading.displayImageWithDefault(iconView, info.icon, R.drawable.image_dialog_analyse);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneResult result = new SceneResult();
                // Code 1 marks the done button.
                result.code = 1;
                callback.onClickListener(result);
            }
        });
    }
}
