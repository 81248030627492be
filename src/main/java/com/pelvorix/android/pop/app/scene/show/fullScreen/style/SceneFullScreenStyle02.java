/*
 * Fills the style 02 full-screen layout from an InfoShowSceneFullScreenStyle02: a title, a large
 * icon, a done button, a close image and up to three message lines with optional icons. isReady
 * confirms the info type and that title, msg and btn are non-empty, which lets bindView cast
 * without checking. Colors, backgrounds and icons are resource ids applied only when positive, so
 * zero keeps the layout's defaults. The two clickable views each report a SceneResult through the
 * callback: code 1 for done, code 2 for close.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen.style;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.file.android.filemanaget.R;

import app.analysis.ImageLoading;
import app.analysis.SceneResult;

import java.io.Serializable;

/**
 * 样式02
 */
public class SceneFullScreenStyle02 extends SceneFullScreenStyle {

    private TextView titleText;
    private ImageView iconImage;
    private Button doneButton;
    private RelativeLayout rootLayout;
    private ImageView closeImage;
    private TextView msgText1;
    private TextView msgText2;
    private TextView msgText3;

    public SceneFullScreenStyle02(Context context, InfoShowSceneFullScreen sceneInfo) {
        super(context, sceneInfo);
    }

    @Override
    public boolean isReady() {
        if (!super.isReady()) {
            return false;
        }
        // Rejects info of any other subclass, since bindView casts to this type.
        if (!(sceneInfo instanceof InfoShowSceneFullScreenStyle02)) {
            return false;
        }
        InfoShowSceneFullScreenStyle02 info = (InfoShowSceneFullScreenStyle02) sceneInfo;
        return !TextUtils.isEmpty(info.title) && !TextUtils.isEmpty(info.msg) && !TextUtils.isEmpty(info.btn);
    }

    @Override
    public void bindView(View rootView, final FullScreenStyle.ActionCallback2 callback) {
        // Unchecked cast that relies on isReady having accepted this info type.
        final InfoShowSceneFullScreenStyle02 info = (InfoShowSceneFullScreenStyle02) sceneInfo;
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.scene_fs_lin_root);
        if (info.rootBg > 0) {
            rootLayout.setBackgroundResource(info.rootBg);
        }

        iconImage = (ImageView) rootView.findViewById(R.id.scene_fs_img_icon);
        // Icon height is 95% of the screen width minus two dp_72 margins; for example, 1080 px
        // wide with dp_72 at 216 px gives round((1080 - 432) * 0.95) = 616 px. Only the height is
        // set.
        int imageSize = Math.round((DeviceUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.dp_72) * 2) * 0.95f);
        iconImage.getLayoutParams().height = imageSize;
        // A non-empty icon URL wins and loads with a bundled fallback drawable; otherwise iconId
        // is used if positive, else the layout's own image stays.
        if (TextUtils.isEmpty(info.icon)) {
            if (info.iconId > 0) {
                iconImage.setImageResource(info.iconId);
            }
        } else {
            ImageLoading.displayImageWithDefault(iconImage, info.icon, R.drawable.scene_fs_style_02_middle_img);
        }

        titleText = (TextView) rootView.findViewById(R.id.scene_fs_txt_title);
        if (info.titleColor > 0) {
            titleText.setTextColor(context.getResources().getColor(info.titleColor));
        }
        titleText.setText(info.title);

        doneButton = (Button) rootView.findViewById(R.id.scene_fs_btn_done);
        if (info.btnColor > 0) {
            doneButton.setTextColor(context.getResources().getColor(info.btnColor));
        }
        if (info.btnIcon > 0) {
            doneButton.setBackgroundResource(info.btnIcon);
        }
        doneButton.setText(info.btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneResult result = new SceneResult();
                // Code 1 marks the done action; the close image sends code 2.
                result.code = 1;
                callback.onAction(result);
            }
        });
        // setStateListAnimator exists from API 21; clearing it removes the button's default
        // pressed elevation animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	doneButton.setStateListAnimator(null);
        }


        closeImage = (ImageView) rootView.findViewById(R.id.scene_fs_img_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneResult result = new SceneResult();
                result.code = 2;
                callback.onAction(result);
            }
        });

        msgText1 = (TextView) rootView.findViewById(R.id.scene_fs_txt_msg_1);
        ImageView imageView01 = (ImageView) rootView.findViewById(R.id.scene_fs_txt_msg_icon_1);
        msgText1.setText(info.msg);
        if (info.msgColor > 0) {
            msgText1.setTextColor(context.getResources().getColor(info.msgColor));
        }
        if(info.isShowMsgIcon01) {
            if (info.msgIcon > 0) {
                imageView01.setImageResource(info.msgIcon);
            }
        }else{
            // Only the icon is hidden; the first message text is always shown because isReady
            // required msg.
            imageView01.setVisibility(View.GONE);
        }

        msgText2 = (TextView) rootView.findViewById(R.id.scene_fs_txt_msg_2);
        ImageView imageView02 = (ImageView) rootView.findViewById(R.id.scene_fs_txt_msg_icon_2);
        // An empty second message hides both its text and its icon; the color falls back from
        // msgColor02 to msgColor, and msgSize02 is applied in pixels.
        if (TextUtils.isEmpty(info.msg02)) {
            msgText2.setVisibility(View.GONE);
            imageView02.setVisibility(View.GONE);
        } else {
            msgText2.setText(info.msg02);
            if (info.msgColor02 > 0) {
                msgText2.setTextColor(context.getResources().getColor(info.msgColor02));
            } else if (info.msgColor > 0){
                msgText2.setTextColor(context.getResources().getColor(info.msgColor));
            }
            if (info.msgSize02 > 0) {
                msgText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, info.msgSize02);
            }
            if (info.isShowMsgIcon02) {
                if (info.msgIcon > 0) {
                    imageView02.setImageResource(info.msgIcon);
                }
            } else {
                // INVISIBLE here, unlike the GONE used for the first and third icons, so the
                // second line keeps the icon's space.
                imageView02.setVisibility(View.INVISIBLE);
            }
        }

        msgText3 = (TextView) rootView.findViewById(R.id.scene_fs_txt_msg_3);
        ImageView imageView03 = (ImageView) rootView.findViewById(R.id.scene_fs_txt_msg_icon_3);
        // The third message follows the same pattern, but it only takes msgColor and has no size
        // override.
        if (TextUtils.isEmpty(info.msg03)) {
            msgText3.setVisibility(View.GONE);
            imageView03.setVisibility(View.GONE);
        } else {
            msgText3.setText(info.msg03);
            if (info.msgColor > 0) {
                msgText3.setTextColor(context.getResources().getColor(info.msgColor));
            }
            if(info.isShowMsgIcon03) {
                if (info.msgIcon > 0) {
                    imageView03.setImageResource(info.msgIcon);
                }
            }else{
                imageView03.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_full_screen_style_02;
    }

    /**
     * Extra inputs for style 02; the int fields are resource ids, treated as unset when zero or
     * negative.
     */
    public static class InfoShowSceneFullScreenStyle02 extends InfoShowSceneFullScreen implements Serializable {
        //背景
        public int rootBg;
        public int titleColor;
        public int msgColor;
        /**
         * Text size in pixels for the second message; zero or less keeps the layout's size.
         */
        public float msgSize02;
        public int msgColor02;
        public int msgIcon;
        public int btnIcon;
        public int btnColor;

        public String msg02;
        public String msg03;

        /**
         * All three message icons show by default; a false flag hides the matching icon.
         */
        public boolean isShowMsgIcon01 = true;
        public boolean isShowMsgIcon02 = true;
        public boolean isShowMsgIcon03 = true;
    }
}
