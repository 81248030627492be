/*
 * Serializable holder for a scene's display text and type codes. It is filled from JSON by
 * parseJson or from another scene by copy. Each subclass adds a style field.
 */
package com.pelvorix.android.pop.app.scene.info.show;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoShowScene implements Serializable {
    private static final String KEY_SCENES_TITLE = "title";
    private static final String KEY_SCENES_MSG = "msg";
    private static final String KEY_SCENES_BTN = "btn";
    private static final String KEY_SCENES_ICON = "icon";
    private static final String KEY_STYLE = "style";
    public int sceneType;
    public int sceneActionType;
    public String style;
    public String feature;
    public String btn;
    public String msg;
    public String title;
    public String icon;
    public int iconId;

    /**
     * Only keys present are read, so absent keys keep earlier values. A missing key never clears a
     * field.
     */
    public void parseJson(JSONObject jsonObject) {
        try {
            if (jsonObject.has(KEY_SCENES_TITLE)) {
                title = jsonObject.getString(KEY_SCENES_TITLE);
            }
            if (jsonObject.has(KEY_SCENES_MSG)) {
                msg = jsonObject.getString(KEY_SCENES_MSG);
            }
            if (jsonObject.has(KEY_SCENES_BTN)) {
                btn = jsonObject.getString(KEY_SCENES_BTN);
            }
            if (jsonObject.has(KEY_SCENES_ICON)) {
                icon = jsonObject.getString(KEY_SCENES_ICON);
            }
        } catch (Throwable e) {
            // sneakyThrow throws before returning, so the outer throw only marks the path as
            // ending for the compiler. A JSONException escapes unwrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * A null scene is ignored. Strings are shared by reference, and since they are immutable
     * neither object can change the other's text.
     */
    public void copy(InfoShowScene scene) {
        if (scene == null) {
            return;
        }
        this.sceneType = scene.sceneType;
        this.sceneActionType = scene.sceneActionType;
        this.style = scene.style;
        this.btn = scene.btn;
        this.msg = scene.msg;
        this.title = scene.title;
        this.icon = scene.icon;
    }

    // Rethrows the given throwable unchanged without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
