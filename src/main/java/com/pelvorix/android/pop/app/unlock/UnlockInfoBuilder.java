/*
 * Supplies title, message, button, result and icon resources for the unlock card, dialog and
 * notification of each lock id. createCard fills a new card outright, while fillDialog and
 * fillNotification only fill fields still empty, so values copied from a configured scene take
 * precedence. Ids without a branch leave the object as it was.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockCard;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockNotification;
import com.file.android.filemanaget.R;

import app.analysis.PremiumManager;
import app.analysis.SceneHelper;

public class UnlockInfoBuilder {
    /**
     * Ids with no branch, such as LOCK_TEST or LOCK_REAL_TIME_MONITOR, get a card with none of
     * these fields set. The summer and dawn cards reuse the theme result string and the SMB2
     * button string.
     */
    public static InfoUnlockCard createCard(String lockId) {
        InfoUnlockCard info = new InfoUnlockCard();
        if (UnlockController.LOCK_THEME.equals(lockId)) {
            info.iconId = R.drawable.unlock_theme_card_img;
            info.title = SceneHelper.getString(R.string.scene_unlock_theme_card_title);
            info.msg = SceneHelper.getString(R.string.scene_unlock_theme_card_msg);
            info.result = SceneHelper.getString(R.string.scene_unlock_theme_card_result);
            info.btn = SceneHelper.getString(R.string.scene_unlock_theme_card_button);

        } else if (UnlockController.LOCK_NO_MEDIA.equals(lockId)) {
            info.iconId = R.drawable.unlock_nomedia_card_img;
            info.title = SceneHelper.getString(R.string.title_systemhidefile);
            info.msg = SceneHelper.getString(R.string.scene_unlock_nomedia_card_msg);
            info.result = SceneHelper.getString(R.string.scene_unlock_nomedia_card_result);
            info.btn = SceneHelper.getString(R.string.scene_unlock_nomedia_card_button);
        } else if (UnlockController.LOCK_SMB2.equals(lockId)) {
            info.iconId = R.drawable.image_unlock_smb2;
            info.title = SceneHelper.getString(R.string.title_smb);
            info.msg = SceneHelper.getString(R.string.scene_unlock_smb2_card_msg);
            info.result = SceneHelper.getString(R.string.scene_unlock_smb2_card_result);
            info.btn = SceneHelper.getString(R.string.scene_unlock_smb2_card_button);
        } else if (UnlockController.LOCK_SUMMER_THEME.equals(lockId)) {
            info.iconId = R.drawable.unlock_summer_theme_card_img;
            info.title = SceneHelper.getString(R.string.scene_unlock_summer_theme_card_title);
            info.msg = SceneHelper.getString(R.string.scene_unlock_summer_theme_card_msg);
            info.result = SceneHelper.getString(R.string.scene_unlock_theme_card_result);
            info.btn = SceneHelper.getString(R.string.scene_unlock_smb2_card_button);
        } else if (UnlockController.LOCK_DAWN_THEME.equals(lockId)) {
            info.iconId = R.drawable.unlock_dawn_theme_card_img;
            info.title = SceneHelper.getString(R.string.scene_unlock_dawn_theme_card_title);
            info.msg = SceneHelper.getString(R.string.scene_unlock_dawn_theme_card_msg);
            info.result = SceneHelper.getString(R.string.scene_unlock_theme_card_result);
            info.btn = SceneHelper.getString(R.string.scene_unlock_smb2_card_button);
        }

        return info;
    }

    /**
     * Covers five lock ids; any other id leaves the dialog untouched, including ad_type_msg. The
     * application context is used for ad_type_msg, and SceneHelper for every other string.
     */
    public static void fillDialog(InfoUnlockDialog info, String lockId) {
        final Context context = FexApplication.getInstance();
        if (UnlockController.LOCK_NO_MEDIA.equals(lockId)) {
            if (TextUtils.isEmpty(info.btn)) {
                info.btn = SceneHelper.getString(R.string.scene_unlock_dl_btn);
            }
            if (TextUtils.isEmpty(info.msg)) {
                info.msg = SceneHelper.getString(R.string.msg_systemhidefile);
            }
            if (TextUtils.isEmpty(info.title)) {
                info.title = SceneHelper.getString(R.string.title_systemhidefile);
            }
            // The check is on the icon string, but the default is written to iconId, so a dialog
            // that already carries an icon keeps it and iconId is left alone.
            if (TextUtils.isEmpty(info.icon)) {
                info.iconId = R.drawable.unlock_nomedia_dialog_img;
            }
            // Unlike the fields above, ad_type_msg is always overwritten, replacing any value
            // copied from a scene; which string is used depends on PremiumManager.isAvailable().
            if (PremiumManager.getInstance().isAvailable()) {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        } else if (UnlockController.LOCK_THEME.equals(lockId)) {
            if (TextUtils.isEmpty(info.btn)) {
                info.btn = SceneHelper.getString(R.string.scene_unlock_dl_btn);
            }
            if (TextUtils.isEmpty(info.msg)) {
                info.msg = SceneHelper.getString(R.string.scene_unlock_theme_newfile_d_msg);
            }
            if (TextUtils.isEmpty(info.title)) {
                info.title = SceneHelper.getString(R.string.scene_unlock_theme_newfile_d_title);
            }
            if (TextUtils.isEmpty(info.icon)) {
                info.iconId = R.drawable.unlock_theme_dialog_img;
            }
            if (PremiumManager.getInstance().isAvailable()) {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        } else if (UnlockController.LOCK_SMB2.equals(lockId)) {
            if (TextUtils.isEmpty(info.btn)) {
                info.btn = SceneHelper.getString(R.string.scene_unlock_dl_btn);
            }
            if (TextUtils.isEmpty(info.msg)) {
                // Depends on info.from already being set: a dialog from "leftNavi" gets msg_smb,
                // any other origin the second SMB2 message.
                if ("leftNavi".equals(info.from)) {
                    info.msg = SceneHelper.getString(R.string.msg_smb);
                } else {
                    info.msg = SceneHelper.getString(R.string.scene_unlock_smb2_newfile_d_msg_2);
                }
            }
            if (TextUtils.isEmpty(info.title)) {
                info.title = SceneHelper.getString(R.string.title_smb);
            }
            if (TextUtils.isEmpty(info.icon)) {
                info.iconId = R.drawable.image_dialog_smb2;
            }
            if (PremiumManager.getInstance().isAvailable()) {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        } else if (UnlockController.LOCK_SUMMER_THEME.equals(lockId)) {
            if (TextUtils.isEmpty(info.btn)) {
                info.btn = SceneHelper.getString(R.string.scene_unlock_dl_btn);
            }
            if (TextUtils.isEmpty(info.msg)) {
                info.msg = SceneHelper.getString(R.string.scene_unlock_summer_theme_newfile_d_msg);
            }
            if (TextUtils.isEmpty(info.title)) {
                info.title = SceneHelper.getString(R.string.scene_unlock_summer_theme_newfile_d_title);
            }
            if (TextUtils.isEmpty(info.icon)) {
                info.iconId = R.drawable.unlock_summer_theme_dialog_img;
            }
            if (PremiumManager.getInstance().isAvailable()) {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        } else if (UnlockController.LOCK_DAWN_THEME.equals(lockId)) {
            if (TextUtils.isEmpty(info.btn)) {
                info.btn = SceneHelper.getString(R.string.scene_unlock_dl_btn);
            }
            // The dawn theme dialog reuses the card's title and message strings rather than
            // dialog-specific ones.
            if (TextUtils.isEmpty(info.msg)) {
                info.msg = SceneHelper.getString(R.string.scene_unlock_dawn_theme_card_msg);
            }
            if (TextUtils.isEmpty(info.title)) {
                info.title = SceneHelper.getString(R.string.scene_unlock_dawn_theme_card_title);
            }
            if (TextUtils.isEmpty(info.icon)) {
                info.iconId = R.drawable.unlock_dawn_theme_dialog_img;
            }
            if (PremiumManager.getInstance().isAvailable()) {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                info.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        }
    }


    /**
     * Only NO_MEDIA and THEME have notification defaults; for other ids a fresh notification keeps
     * only what was copied from the scene. No ad message is set here.
     */
    public static void fillNotification(InfoUnlockNotification info, String lockId) {
        if (UnlockController.LOCK_NO_MEDIA.equals(lockId)) {
            if (TextUtils.isEmpty(info.btn)) {
                info.btn = SceneHelper.getString(R.string.scene_unlock_nomedia_card_button);
            }
            if (TextUtils.isEmpty(info.msg)) {
                info.msg = SceneHelper.getString(R.string.scene_unlock_nomedia_newfile_n_msg);
            }
            if (TextUtils.isEmpty(info.title)) {
                info.title = SceneHelper.getString(R.string.scene_unlock_nomedia_newfile_n_title);
            }
            if (TextUtils.isEmpty(info.icon)) {
                info.iconId = R.drawable.unlock_nomedia_dialog_img;
            }
        } else if (UnlockController.LOCK_THEME.equals(lockId)) {
            if (TextUtils.isEmpty(info.btn)) {
                info.btn = SceneHelper.getString(R.string.scene_unlock_theme_card_button);
            }
            if (TextUtils.isEmpty(info.msg)) {
                info.msg = SceneHelper.getString(R.string.scene_unlock_theme_newfile_n_msg);
            }
            if (TextUtils.isEmpty(info.title)) {
                info.title = SceneHelper.getString(R.string.scene_unlock_theme_newfile_n_title);
            }
            if (TextUtils.isEmpty(info.icon)) {
                info.iconId = R.drawable.unlock_theme_dialog_img;
            }
        }
    }
}
