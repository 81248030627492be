/*
 * Reads a required cut-down size and percentage from JSON and hands itself to SdcardSpaceCondition
 * for checking.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class FreeSpaceCutDownRule extends Rule {
    public int cutDownSize;
    public long cutDownPercent;

    @Override
    @SneakyThrows
    public void parseJson(JSONObject data) {
        super.parseJson(data);
        cutDownSize = data.getInt("freeSpaceCutDownSize");
        // The percentage is read as an int and widened to long.
        cutDownPercent = data.getInt("freeSpaceCutDownPercent");
    }

    @Override
    public Condition createCondition() {
        return new SdcardSpaceCondition(this);
    }
}
