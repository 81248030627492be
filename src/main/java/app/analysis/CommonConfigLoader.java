/*
 * Loads the common config through SwitchedConfigLoader with AdIds.commonConfig. Its constructor is
 * public, so each caller may make its own instance.
 */
package app.analysis;

/**
 * Loader of the common config shared by several features. The parsed response holds the
 * config's "datas" object while the config is switched on; a config that fails to parse or is
 * switched off gives null, so readers keep their defaults.
 */
public class CommonConfigLoader extends SwitchedConfigLoader {

    public CommonConfigLoader() {
        super(AdIds.commonConfig);
    }
}
