/*
 * Loader for the open-screen ad slot. It turns a JSON response into an OpenScreenAdConfig and
 * keeps the last good one in memory as its cached result. In postProcess it queues image downloads
 * so OpenScreenAdManager can find the images in the disk cache.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.text.TextUtils;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.ConfigWrapper;
import app.analysis.ImageLoading;
import app.analysis.RemoteConfigLoader;

import java.util.List;

public class OpenScreenAdProvider extends RemoteConfigLoader {

    public OpenScreenAdProvider() {
        super(AdIds.adSlot22, true);
    }

    private OpenScreenAdConfig config;

    @Override
    protected AdResponse parseConfig(String response, int source, boolean insecure) {
        ConfigWrapper<OpenScreenAdConfig> wrapper = new ConfigWrapper<>(new OpenScreenAdConfig());
        try {
            wrapper.parseJson(response);
        } catch (Exception e) {
            onError(e);
            wrapper.resetData();
        }
        if (!wrapper.enabled) {
            return null;
        }
        if (wrapper.data == null) {
            return null;
        }
        config = wrapper.data;
        return config;
    }

    @Override
    protected AdResponse loadCached() {
        return config;
    }

    @Override
    protected String getDefaultData() {
        // No bundled fallback JSON exists for this slot.
        return null;
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    protected AdResponse postProcess(AdResponse data) {
        if (data == null || !(data instanceof OpenScreenAdConfig)) {
            return super.postProcess(data);
        }
        OpenScreenAdConfig config = (OpenScreenAdConfig) data;
        List<OpenScreenAdConfig.AdItem> ads = config.ads;
        if (ads == null || ads.size() == 0) {
            return super.postProcess(data);
        }
        for (OpenScreenAdConfig.AdItem item : ads) {
            // Mode 1 items and items without a source URL are not prefetched, matching
            // isItemReady, which never accepts mode 1.
            if (item.isModeOne() || TextUtils.isEmpty(item.sourceUrl)) {
                continue;
            }
            //提前下缓存
            ImageLoading.loadImage(item.sourceUrl);
        }
        return super.postProcess(data);
    }
}
