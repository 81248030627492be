/*
 * Fills any blank text and icon fields of an analysis dialog or notification info in place, using
 * string resources and a bundled drawable, right before the scenes in this package show it. Both
 * overloads build the title from one format string and differ only in which number they pick.
 */
package com.pelvorix.android.pop.app.analysis;

import android.text.TextUtils;

import com.file.android.filemanaget.R;

import app.analysis.SceneHelper;

public class AnalysisDialogDefaults {
    public static void fillDefaults(InfoAnalysisDialog scene) {
        if (TextUtils.isEmpty(scene.btn)) {
            scene.btn = SceneHelper.getString(R.string.analysis_scene_dialog_button);
        }
        if (TextUtils.isEmpty(scene.msg)) {
            scene.msg = SceneHelper.getString(R.string.analysis_scene_dialog_desc);
        }
        if (TextUtils.isEmpty(scene.icon)) {
            // Only iconId is set here, so a non-empty icon string leaves iconId untouched.
            scene.iconId = R.drawable.image_dialog_analyse;
        }
        // Bytes to whole megabytes by truncating division: 3,670,016 bytes gives 3, and anything
        // under 1,048,576 gives 0, which sends the title to the percent or to the literal 20.
        int size = (int) (scene.cutDownSize / 1024 / 1024);
        if (TextUtils.isEmpty(scene.title)) {
            if (size > 0) {
                scene.title = SceneHelper.formatString(R.string.analysis_scene_dialog_title, "" + size);
            } else if (scene.cutDownPercent > 0) {
                scene.title = SceneHelper.formatString(R.string.analysis_scene_dialog_title, "" + scene.cutDownPercent);
            } else {
                scene.title = SceneHelper.formatString(R.string.analysis_scene_dialog_title, "20");
            }
        }
    }

    public static void fillDefaults(InfoAnalysisNotification scene) {
        if (TextUtils.isEmpty(scene.btn)) {
            scene.btn = SceneHelper.getString(R.string.analysis_scene_dialog_button);
        }
        if (TextUtils.isEmpty(scene.msg)) {
            scene.msg = SceneHelper.getString(R.string.analysis_scene_dialog_desc);
        }
        // This overload has no percent fallback, so under 1 MB the title always uses 20.
        int size = (int) (scene.cutDownSize / 1024 / 1024);
        if (TextUtils.isEmpty(scene.title)) {
            if (size > 0) {
                scene.title = SceneHelper.formatString(R.string.analysis_scene_dialog_title, "" + size);
            } else {
                scene.title = SceneHelper.formatString(R.string.analysis_scene_dialog_title, "20");
            }
        }
        if (TextUtils.isEmpty(scene.icon)) {
            scene.iconId = R.drawable.img_file_notify_dialog;
        }
    }
}
