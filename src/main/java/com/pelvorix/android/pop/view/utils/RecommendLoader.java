/*
 * Fetches the remote recommendation configuration for ad slot 18 through the RemoteConfigLoader
 * base, parses it into a RecommendResponse and keeps the last parsed result for readers. The
 * shared instance is the one registered for that slot in MessageBoxRegistry.
 */
package com.pelvorix.android.pop.view.utils;

import android.text.TextUtils;

import com.pelvorix.android.pop.app.messagebox.MessageBoxRegistry;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.ConfigWrapper;
import app.analysis.RemoteConfigLoader;

public class RecommendLoader extends RemoteConfigLoader {

    private RecommendResponse recommendData;

    public RecommendLoader() {
        super(AdIds.adSlot18, true);
    }

    @Override
    protected AdResponse parseConfig(String response, int code, boolean isCache) {
        // A null or empty body yields null and leaves any earlier recommendData in place.
        if (TextUtils.isEmpty(response)) return null;
        ConfigWrapper<RecommendResponse> wrapper = new ConfigWrapper<>(new RecommendResponse());
        try {
            wrapper.parseJson(response);
        } catch (Exception e) {
            // Parse failures are reported through onError, but the method still continues to the
            // null check below.
            onError(e);
        }
        if (wrapper.data == null) return null;
        recommendData = wrapper.data;
        return wrapper.data;
    }

    public RecommendResponse getRecommendData() {
        return recommendData;
    }

    public static RecommendLoader getInstance() {
        // The cast expects the scene registered under adSlot18 to be a RecommendLoader, the same
        // slot the constructor passes to the base.
        return (RecommendLoader) MessageBoxRegistry.getInstance().getScene(AdIds.adSlot18);
    }
}
