/*
 * After the parent parse, builds a new InfoShowScene from the same JSON object, replacing the
 * earlier one on each parse.
 */
package app.analysis;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;

import org.json.JSONObject;

public class InfoShowRule extends SceneUserConfig {

    public InfoShowScene infoShowScene;

    @Override
    public void parseJson(JSONObject data) {
        super.parseJson(data);
        infoShowScene = new InfoShowScene();
        infoShowScene.parseJson(data);
    }
}
