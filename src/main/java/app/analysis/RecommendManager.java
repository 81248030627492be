package app.analysis;

/**
 * Loader of the app recommendation config for slot adSlot19, which the app property dialog looks
 * up in MessageBoxRegistry. The parsed response holds the config's "datas" object while the config
 * is switched on.
 */
public class RecommendManager extends RemoteConfigLoader {

    public RecommendManager() {
        super(AdIds.adSlot19, true);
    }

    /**
     * A config that fails to parse or is switched off gives null, so nothing is recommended.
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
