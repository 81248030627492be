/*
 * Keeps scene tasks by JSON key and updates them in place from a JSON object whose keys name the
 * tasks; keys with no registered task are skipped.
 */
package app.analysis;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;

public abstract class SceneTaskMap {
    protected Map<String, SceneTask> taskMap = new HashMap<>();

    public SceneTaskMap() {
        // Called from the base constructor, so fields declared in a subclass are not yet
        // initialised when registerTasks runs.
        registerTasks();
    }

    protected abstract void registerTasks();

    @SneakyThrows
    public void updateTasks(JSONObject data) {
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject item = data.getJSONObject(key);
            SceneTask task = taskMap.get(key);
            if (task != null) {
                task.parseJson(item);
            }
        }
    }

    public Collection<SceneTask> getTasks() {
        return taskMap.values();
    }
}
