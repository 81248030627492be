/*
 * Notification variant adding notificationStyle and isHeadUp fields. Parsing reads only the base
 * keys.
 */
package com.pelvorix.android.pop.app.scene.info.show;

import org.json.JSONObject;

public class InfoShowSceneNotification extends InfoShowScene {
    public int notificationStyle;
    public boolean isHeadUp;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
    }
}
