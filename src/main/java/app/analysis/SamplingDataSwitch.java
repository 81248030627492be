/*
 * Loads the remote config for its ad slot and parses it into SamplingData. When the config is
 * marked disabled, the parsed data is reset to its defaults. When parsing fails, null is returned.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

public class SamplingDataSwitch extends RemoteConfigLoader {
    public SamplingDataSwitch(){
        super(AdIds.adSlot20,true);
    }

    @Override
    protected AdResponse parseConfig(String data, int size, boolean isCache) {
        AppLog.logInfo("SamplingDataSwitchCMS", "data received:" + data);

        ConfigWrapper<SamplingData> wrapper = new ConfigWrapper<>(new SamplingData());
        try {
            wrapper.parseJson(data);
            // A disabled config still returns data, but with the defaults, so searchKeyword is
            // false.
            if (!wrapper.enabled) {
                wrapper.resetData();
            }
            return wrapper.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
