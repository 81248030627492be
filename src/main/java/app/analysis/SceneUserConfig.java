/*
 * Parses one user group's mode, show count and style from JSON, all three required, then has each
 * attached sub-rule parse the same object; addSubConfig ignores null and returns this so calls can
 * be chained.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class SceneUserConfig extends SceneConfigBase {
    public List<Rule> subConfigs = new ArrayList<>();
    public int showTimes;
    public String style;

    @Override
    @SneakyThrows
    protected void parseJson(JSONObject info) {
        mode = info.getInt("mode");
        showTimes = info.getInt("showTimes");
        style = info.getString("style");
        for (Rule config : subConfigs) {
            config.parseJson(info);
        }
    }

    public SceneUserConfig addSubConfig(Rule subConfig) {
        if (subConfig != null) {
            subConfigs.add(subConfig);
        }
        return this;
    }
}
