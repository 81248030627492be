/*
 * Scene task for a lock item. Both user configs start as LockItemConfig, and each gets its own
 * FilterRule when isShow is false.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class LockRule extends SceneTask {
    public String lockId;

    @Override
    protected void initDefaults(boolean isShow) {
        super.initDefaults(isShow);

        newUserConfig = new LockItemConfig();
        oldUserConfig = new LockItemConfig();
        if (!isShow) {
            newUserConfig.addSubConfig(new FilterRule());
            oldUserConfig.addSubConfig(new FilterRule());
        }
    }

    @Override
    @SneakyThrows
    public void parseJson(JSONObject data) {
        super.parseJson(data);
        // lock_id is required, and a missing key makes parsing fail.
        lockId = data.getString("lock_id");
    }

}
