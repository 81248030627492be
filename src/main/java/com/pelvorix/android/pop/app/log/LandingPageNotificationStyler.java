/*
 * Fills the empty text and icon fields of a landing-page notification with defaults, then sets
 * visibility, background and colour resource ids by notification type. A type of "02" gets one
 * look, with the button and message hidden and dark text colours. Any other type, null included,
 * gets a button background, a black notification background and light text colours. A highlight
 * range is copied only when it holds a real start and end.
 */
package com.pelvorix.android.pop.app.log;

import android.text.TextUtils;
import android.view.View;

import com.file.android.filemanaget.R;

import app.analysis.SceneHelper;

public class LandingPageNotificationStyler {

    /**
     * Only empty or null text fields are filled, so values the caller set earlier are kept. The
     * notification and range must not be null, because both are read without a check.
     */
    public static void applyLandingPageStyle(InfoLoggerLandingPageSceneNotification landingPageNotification, String type, String content, int big_icon, int[] range) {
        if (TextUtils.isEmpty(landingPageNotification.btn)) {
            landingPageNotification.btn = SceneHelper.getString(R.string.newfile_notificationbar_actionbtn_text);
        }

        // The content argument is used only as a fallback title, and it is ignored when a title is
        // already set.
        if (TextUtils.isEmpty(landingPageNotification.title)) {
            landingPageNotification.title = content;
        }

        if (TextUtils.isEmpty(landingPageNotification.msg)) {
            landingPageNotification.msg = SceneHelper.getString(R.string.touch_to_view);
        }

        // When no icon string is set, the resource id big_icon goes into iconId; an existing icon
        // string leaves iconId untouched.
        if (TextUtils.isEmpty(landingPageNotification.icon)) {
            landingPageNotification.iconId = big_icon;
        }

        // "02".equals(type) is false for null, so a null type takes the else branch.
        if ("02".equals(type)) {
            landingPageNotification.btnVisible = View.GONE;
            landingPageNotification.msgVisible = View.GONE;
        } else {
            landingPageNotification.btnBackground = R.drawable.btn_bg_0abf37;
            landingPageNotification.notificationBackground = R.color.black;
        }

        // The range needs at least two entries and a first entry other than -1: {3, 8} sets start
        // 3 and end 8, while {-1, 8} or {5} leave both unchanged.
        if (range.length > 1 && range[0] != -1) {
            landingPageNotification.start = range[0];
            landingPageNotification.end = range[1];
        }

        if ("02".equals(type)) {
            landingPageNotification.titleColor = R.color.c_cc000000;
            landingPageNotification.fileSizeColor = R.color.c_2274e6;
            landingPageNotification.msgColor = R.color.c_99000000;
        } else {
            landingPageNotification.fileSizeColor = R.color.c_ef5028;
            landingPageNotification.titleColor = R.color.c_ffffff;
            landingPageNotification.msgColor = R.color.c_99ffffff;
        }
    }

    /**
     * Runs the same steps in the same order as applyLandingPageStyle, so both methods give
     * identical results for identical input.
     */
    public static void applyLandingPageStyleAlt(InfoLoggerLandingPageSceneNotification landingPageNotification, String type, String content, int big_icon, int[] range) {
        if (TextUtils.isEmpty(landingPageNotification.btn)) {
            landingPageNotification.btn = SceneHelper.getString(R.string.newfile_notificationbar_actionbtn_text);
        }

        if (TextUtils.isEmpty(landingPageNotification.title)) {
            landingPageNotification.title = content;
        }

        if (TextUtils.isEmpty(landingPageNotification.msg)) {
            landingPageNotification.msg = SceneHelper.getString(R.string.touch_to_view);
        }

        if (TextUtils.isEmpty(landingPageNotification.icon)) {
            landingPageNotification.iconId = big_icon;
        }

        if ("02".equals(type)) {
            landingPageNotification.btnVisible = View.GONE;
            landingPageNotification.msgVisible = View.GONE;
        } else {
            landingPageNotification.btnBackground = R.drawable.btn_bg_0abf37;
            landingPageNotification.notificationBackground = R.color.black;
        }

        if (range.length > 1 && range[0] != -1) {
            landingPageNotification.start = range[0];
            landingPageNotification.end = range[1];
        }

        if ("02".equals(type)) {
            landingPageNotification.titleColor = R.color.c_cc000000;
            landingPageNotification.fileSizeColor = R.color.c_2274e6;
            landingPageNotification.msgColor = R.color.c_99000000;
        } else {
            landingPageNotification.fileSizeColor = R.color.c_ef5028;
            landingPageNotification.titleColor = R.color.c_ffffff;
            landingPageNotification.msgColor = R.color.c_99ffffff;
        }
    }
}
