package app.analysis;

/**
 * Loader of the CMS ad config, kept as one process-wide instance. The parsed response holds the
 * config's "datas" object while the config is switched on.
 */
public class CmsAdConfigManager extends RemoteConfigLoader {

    private static CmsAdConfigManager instance;

    private CmsAdConfigManager() {
        super(AdIds.cmsAdConfig, true);
    }

    public static synchronized CmsAdConfigManager getInstance() {
        if (instance == null) {
            instance = new CmsAdConfigManager();
        }
        return instance;
    }

    /**
     * A config that fails to parse or is switched off gives null, which means no CMS ads.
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
