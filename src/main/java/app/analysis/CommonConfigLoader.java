package app.analysis;

/**
 * Loader of the common config shared by several features. The parsed response holds the
 * config's "datas" object while the config is switched on.
 */
public class CommonConfigLoader extends RemoteConfigLoader {

    public CommonConfigLoader() {
        super(AdIds.commonConfig, true);
    }

    /**
     * A config that fails to parse or is switched off gives null, so readers keep their defaults.
     */
    @Override
    protected AdResponse parseConfig(String json, int version, boolean local) {
        ConfigWrapper<AdResponse> wrapper = new ConfigWrapper<>(new AdResponse());
        try {
            wrapper.parseJson(json);
        } catch (Exception e) {
            onError(e);
            return null;
        }
        return wrapper.enabled ? wrapper.data : null;
    }
}
