/*
 * FunctionCard that parses the same fields but always reports itself not enabled, parsed or not.
 */
package app.analysis;

import org.json.JSONObject;

public class LockedFunctionCard extends FunctionCard {
    public LockedFunctionCard(String source, JSONObject data) {
        super(source, data);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
