/*
 * Singleton loader for the CMS ad config, created lazily under the class lock. All loading and
 * parsing comes from SwitchedConfigLoader, which is given only the id AdIds.cmsAdConfig.
 */
package app.analysis;

/**
 * Loader of the CMS ad config, kept as one process-wide instance. The parsed response holds the
 * config's "datas" object while the config is switched on; a config that fails to parse or is
 * switched off gives null, which means no CMS ads.
 */
public class CmsAdConfigManager extends SwitchedConfigLoader {

    private static CmsAdConfigManager instance;

    private CmsAdConfigManager() {
        super(AdIds.cmsAdConfig);
    }

    public static synchronized CmsAdConfigManager getInstance() {
        if (instance == null) {
            instance = new CmsAdConfigManager();
        }
        return instance;
    }
}
