/*
 * Reads mode and then NewUserRule's fields from one JSON object; a missing mode makes getInt
 * throw, and SneakyThrows rethrows that unchecked.
 */
package app.analysis;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Scene settings with a required mode and the rule fields read from the same object.
 */
public class NewUserSceneSettings extends SceneConfigBase {
    public NewUserRule settings = new NewUserRule();

    @Override
    @SneakyThrows
    public void parseJson(JSONObject item) {
        mode = item.getInt("mode");
        settings.parse(item);
    }
}
