/*
 * Scene task for a float button. It gives new and old users their own configs with default
 * sub-rules, then reads an optional default-enable flag from JSON.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class FloatButtonRule extends SceneTask {
    public boolean defaultEnableFloatButton;

    public FloatButtonRule() {
    }

    public FloatButtonRule(boolean isShow) {
        super(isShow);
    }

    @Override
    protected void initDefaults(boolean isShow) {
        super.initDefaults(isShow);

        newUserConfig = new NewFileNotifyData();
        oldUserConfig = new NewFileNotifyData();
        // When isShow is false, both configs get the same OR group instance, so passing either the
        // free-space check or the minimum-file-size check satisfies it.
        if (!isShow) {
            CompositeRule rule = new CompositeRule(2);
            rule.add(new MaxFreeSpaceRule()).add(new MinFileSizeRule());
            newUserConfig.addSubConfig(rule);
            oldUserConfig.addSubConfig(rule);
        }
    }

    @Override
    @SneakyThrows
    public void parseJson(JSONObject data) {
        super.parseJson(data);
        if (data.has("default_enable_floatbutton")) {
            defaultEnableFloatButton = data.getBoolean("default_enable_floatbutton");
        }
    }
}
