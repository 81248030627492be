/*
 * Completes the three guide presentations before they are shown: the dialog, notification and
 * full-screen styles get default texts, icons and colors from app resources. Text fields the
 * caller supplied are kept and only empty ones are filled, while backgrounds, colors and switch
 * labels are always overwritten. Each method changes the style passed in and returns nothing.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle02;
import com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02;
import com.file.android.filemanaget.R;

public class GuideStyleFiller {
    /**
     * Only btn, msg, title and icon get defaults. When the icon text is empty the drawable id is
     * set instead, so a supplied icon string wins over the resource.
     */
    public static void fillDialogStyle(SceneDialogStyle02.InfoShowSceneDialogStyle02 dialogStyle) {
        if (TextUtils.isEmpty(dialogStyle.btn)) {
            dialogStyle.btn = SceneHelper.getString(
                    R.string.confirm_ok);
        }
        if (TextUtils.isEmpty(dialogStyle.msg)) {
            dialogStyle.msg = SceneHelper.getString(
                    R.string.scene_fs_file_notify_msg_1_02);
        }
        if (TextUtils.isEmpty(dialogStyle.title)) {
            dialogStyle.title = SceneHelper.getString(
                    R.string.scene_fs_file_notify_title_02);
        }
        if (TextUtils.isEmpty(dialogStyle.icon)) {
            dialogStyle.iconId = R.drawable.img_file_notify_dialog;
        }
        // The top background and both switch labels are set unconditionally, replacing whatever
        // the caller put there.
        dialogStyle.topBg = R.drawable.file_notify_guide_dialog_top_bg;
        dialogStyle.switchTxt1 = SceneHelper.getString(
                R.string.file_notify_guide_dialog_switch_button_float);
        dialogStyle.switchTxt2 = SceneHelper.getString(
                R.string.file_notify_guide_dialog_switch_button_notification);

    }

    /**
     * percent goes into the title through a format call in both branches, whether the title comes
     * from the resource or from the caller.
     */
    public static void fillNotificationStyle(InfoShowSceneNotification notificationStyle, int percent) {
        if (TextUtils.isEmpty(notificationStyle.btn)) {
            notificationStyle.btn = SceneHelper.getString(
                    R.string.confirm_ok);
        }

        if (TextUtils.isEmpty(notificationStyle.msg)) {
            notificationStyle.msg = SceneHelper.getString(
                    R.string.scene_fs_file_notify_msg_1_02);
        }

        if (TextUtils.isEmpty(notificationStyle.title)) {
            notificationStyle.title = SceneHelper.formatString(
                    R.string.scene_fs_file_notify_title_02, percent);
        } else {
            // A caller-supplied title is used as a format string. With a %d slot and percent 15,
            // the slot becomes 15; a title with no slot stays as it is; a malformed % sequence
            // makes String.format throw.
            notificationStyle.title = String.format(notificationStyle.title, percent);
        }

        if (TextUtils.isEmpty(notificationStyle.icon)) {
            notificationStyle.iconId = R.drawable.img_file_notify_dialog;
        }

    }

    public static void fillFullScreenStyle(SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02 fullScreenStyle,String extraInfo) {
            if (TextUtils.isEmpty(fullScreenStyle.title)) {
                fullScreenStyle.title = SceneHelper.getString(
                        R.string.scene_fs_file_notify_title_02);
            }

            if (TextUtils.isEmpty(fullScreenStyle.icon)) {
                fullScreenStyle.iconId = R.drawable.scene_fs_style_02_middle_img;
            }

            if (TextUtils.isEmpty(fullScreenStyle.msg)) {
                fullScreenStyle.msg = SceneHelper.getString(
                        R.string.scene_fs_file_notify_msg_1_02);
            }

            // The second and third message lines always come from resources, even when the caller
            // supplied the first message.
            fullScreenStyle.msg02 = SceneHelper.getString(
                    R.string.scene_fs_file_notify_msg_2_02);
            fullScreenStyle.msg03 = SceneHelper.getString(
                    R.string.scene_fs_file_notify_msg_3_02);


            if (TextUtils.isEmpty(fullScreenStyle.btn)) {
                fullScreenStyle.btn = SceneHelper.getString(
                        R.string.scene_fs_file_notify_btn_02);
            }

            // The background, colors, and message and button drawables are fixed resource ids for
            // this full-screen layout, applied after the text defaults.
            fullScreenStyle.rootBg = R.drawable.scene_fs_style_02_bg;
            fullScreenStyle.titleColor = R.color.c_0b54e6;
            fullScreenStyle.msgColor = R.color.c_cc000000;
            fullScreenStyle.msgIcon = R.drawable.cut_circle_blue;
            fullScreenStyle.btnIcon = R.drawable.btn_100_04_selector;
            fullScreenStyle.btnColor = R.color.c_ffffff;


    }
}
