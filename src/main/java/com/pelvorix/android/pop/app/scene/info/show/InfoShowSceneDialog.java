/*
 * Dialog variant of InfoShowScene with a dialogStyle field. Parsing only reads the base keys.
 */
package com.pelvorix.android.pop.app.scene.info.show;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoShowSceneDialog extends InfoShowScene implements Serializable {
    public int dialogStyle;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
    }
}
