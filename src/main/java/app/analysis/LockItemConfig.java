/*
 * Reads two lock flags from the first FilterRule among the sub-configs. Each flag is false when
 * there is no FilterRule.
 */
package app.analysis;

import org.json.JSONException;
import org.json.JSONObject;

public class LockItemConfig extends LockConfig {

    @Override
    public void parseJson(JSONObject object) {
        super.parseJson(object);
    }


    /**
     * Only the first FilterRule counts, because of the break. Later FilterRules are ignored.
     */
    public boolean isUnlockEnabled(){
        boolean isEnable = false;
        for (Rule rule :subConfigs) {
            if(rule instanceof FilterRule){
                isEnable = ((FilterRule) rule).isFilterDoc();
                break;
            }
        }
        return isEnable;
    }

    public boolean isPreloaded(){
        boolean isPreloaded = false;
        for (Rule rule :subConfigs) {
            if(rule instanceof FilterRule){
                isPreloaded = ((FilterRule) rule).isFilterAndroidData();
                break;
            }
        }
        return  isPreloaded;
    }
}
