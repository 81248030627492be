/*
 * Loads the Amazon channel switches from a remote JSON config into an AmazonChannelData, using the
 * base loader's parse and post-process hooks, and keeps the latest processed result in a field.
 * All callers share one lazily created instance. getDefaultData supplies a fallback JSON string
 * built around the running app's version code. checkAmazonChannel does not use the config: it
 * compares the app's channel string with "Amazon", ignoring case, and caches the answer in a
 * static flag.
 */
package app.analysis;

import com.pelvorix.android.pop.view.AppInfo;

public class AmazonChannelConfig extends RemoteConfigLoader {
    private static AmazonChannelConfig instance;
    private AmazonChannelData config;
    private static boolean isAmazonChannel = false;

    private AmazonChannelConfig() {
        super(AdIds.amazonChannel, true);
    }

    public static AmazonChannelConfig getInstance() {
        if (instance == null) {
            synchronized (AmazonChannelConfig.class) {
                if (instance == null) {
                    instance = new AmazonChannelConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected AdResponse parseConfig(String data, int adPos, boolean isCache) {
        ConfigWrapper<AmazonChannelData> configWrapper = new ConfigWrapper<AmazonChannelData>(new AmazonChannelData());
        try {
            // Parse errors are printed and swallowed, and configWrapper.data is returned anyway.
            configWrapper.parseJson(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configWrapper.data;
    }

    @Override
    protected AdResponse postProcess(AdResponse response) {
        // The cast assumes every response reaching this hook came from parseConfig.
        this.config = (AmazonChannelData) response;
        return super.postProcess(response);
    }

    @Override
    protected String getDefaultData() {
        // In the fallback, enable and the switches are quoted strings, but version_code is inlined
        // unquoted, so it is a JSON number.
        return "{" +
                "    \"enable\": \"true\"," +
                "    \"name\": \"amazon_channel_config\"," +
                "    \"datas\": {" +
                "        \"version_code\": " + AppInfo.getVersionCode() + "," +
                "        \"control_range\": \"all\"," +
                "        \"swipe_enable\": \"false\"," +
                "        \"charge_saver_enable\": \"false\"" +
                "    }" +
                "}";
    }

    public static boolean checkAmazonChannel() {
        isAmazonChannel = AppInfo.channel.equalsIgnoreCase("Amazon");
        return isAmazonChannel;
    }
}
