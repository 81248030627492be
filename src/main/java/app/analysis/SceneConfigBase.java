/*
 * Holds a scene's mode and id. Only mode 1 counts as enabled, and parseJson does nothing unless a
 * subclass overrides it.
 */
package app.analysis;

import org.json.JSONObject;

/**
 * Common base for scene configs; mode 0 is the default until parsed.
 */
public class SceneConfigBase {
    public int mode = 0;
    public int sceneId;

    public boolean isEnabled() {
        return mode == 1;
    }

    protected void parseJson(JSONObject jsonData){}
}
