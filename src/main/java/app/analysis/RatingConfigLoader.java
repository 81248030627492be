/*
 * Loads the rate-dialog remote settings under ConfigIds.RATE_DIALOG and keeps the last parse
 * result in config, which RateDialogHelper.create reads.
 */
package app.analysis;

import com.pelvorix.android.pop.app.messagebox.MessageBoxRegistry;

public class RatingConfigLoader extends RemoteConfigLoader {
    public DeleteSettings config;

    public RatingConfigLoader() {
        super(ConfigIds.RATE_DIALOG, true);
    }

    @Override
    protected synchronized AdResponse parseConfig(String cacheData, int updateDelay, boolean isFresh) {
        ConfigWrapper<DeleteSettings> configWrapper = new ConfigWrapper<>(new DeleteSettings());
        try {
            configWrapper.parseJson(cacheData);
        } catch (Exception e) {
            e.printStackTrace();
            configWrapper.data = null;
        }

        // Each parse replaces config, so a failed parse drops the previous settings and create
        // falls back to its defaults until a later parse succeeds.
        config = configWrapper.data;
        if (config != null) {
            // 更新场景版本信息
            RateDialogHelper.updateSceneVersion(config.version);
        }
        return config;
    }

    public static RatingConfigLoader getInstance() {
        return (RatingConfigLoader) MessageBoxRegistry.getInstance().getScene(ConfigIds.RATE_DIALOG);
    }
}
