/*
 * Full-screen variant of InfoShowScene with a fullScreenStyle field. Parsing only reads the base
 * keys.
 */
package com.pelvorix.android.pop.app.scene.info.show;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoShowSceneFullScreen extends InfoShowScene implements Serializable {
    public int fullScreenStyle;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
    }
}
