/*
 * Reads "common" into NewUserSceneSettings and "scenes" into a fresh instance of the given
 * task-map class; a missing key leaves its field as it was. SneakyThrows lets reflection errors
 * from newInstance escape without being declared. resetDefaults clears scenes but leaves common.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class SceneConfigParser extends AdResponse {
    public NewUserSceneSettings common;
    public SceneTaskMap scenes;
    private Class<? extends SceneTaskMap> scenesClass;

    public SceneConfigParser(Class<? extends SceneTaskMap> clazz) {
        super();
        this.scenesClass = clazz;
    }

    @Override
    @SneakyThrows
    public void readFrom(JSONObject jsonObject) {
        super.readFrom(jsonObject);
        if (jsonObject.has("common")) {
            common = new NewUserSceneSettings();
            common.parseJson(jsonObject.getJSONObject("common"));
        }
        if (jsonObject.has("scenes")) {
            scenes = scenesClass.newInstance();
            scenes.updateTasks(jsonObject.getJSONObject("scenes"));
        }
    }

    @Override
    public void resetDefaults() {
        super.resetDefaults();
        scenes = null;
    }
}
