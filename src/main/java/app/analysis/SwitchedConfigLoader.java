/*
 * Parses a config string into an AdResponse through a ConfigWrapper, and returns its data only
 * when the wrapper reports the switch as on.
 */
package app.analysis;

/**
 * Base of the loaders whose config is a plain switch and data: the parsed response holds the
 * config's "datas" object while the config is switched on, and is cached across starts.
 */
public abstract class SwitchedConfigLoader extends RemoteConfigLoader {

    protected SwitchedConfigLoader(String key) {
        super(key, true);
    }

    /**
     * A config that fails to parse or is switched off gives null.
     */
    @Override
    protected AdResponse parseConfig(String json, int version, boolean local) {
        ConfigWrapper<AdResponse> wrapper = new ConfigWrapper<>(new AdResponse());
        try {
            wrapper.parseJson(json);
        } catch (Exception e) {
            // A parse error goes to onError and gives null, the same result as a switched-off
            // config. version and local are not used.
            onError(e);
            return null;
        }
        return wrapper.enabled ? wrapper.data : null;
    }
}
