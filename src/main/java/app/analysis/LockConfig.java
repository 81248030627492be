/*
 * Extends the parent's rule parsing with an optional lock identifier; lockId stays null when the
 * JSON has no lock_id key.
 */
package app.analysis;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class LockConfig extends InfoShowRule {
    public String lockId;

    @Override
    @SneakyThrows
    public void parseJson(JSONObject object) {
        super.parseJson(object);
        if (object.has("lock_id")) {
            lockId = object.getString("lock_id");
        }
    }
}
