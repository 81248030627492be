/*
 * Keeps one process-wide map from slot id to RemoteConfigLoader and fills it in registerScenes.
 * That method also starts each loader: when the loader uses a cache its cached config is loaded
 * first, and then a remote fetch is started. Other code looks loaders up with getScene; for
 * example, MessageBoxSceneAction fetches the MessageBoxScene to report a dismissal. getScene only
 * sees loaders registered by the most recent registerScenes call, so that call must run before any
 * lookup.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.text.TextUtils;

import app.analysis.AdIds;
import app.analysis.AmazonChannelConfig;
import app.analysis.AppRemoteConfig;
import app.analysis.CmsAdConfigManager;
import app.analysis.CommonConfigLoader;
import app.analysis.ConfigIds;
import app.analysis.DailyScenesLoader;
import app.analysis.FsScenesLoader;
import app.analysis.GuideNotificationLoader;
import app.analysis.GuideOpenDialogLoader;
import app.analysis.NewFileNotifyConfig;
import app.analysis.NotificationScenesLoader;
import app.analysis.RatingConfigLoader;
import app.analysis.RecommendManager;
import app.analysis.RemoteConfigLoader;
import app.analysis.SamplingDataSwitch;
import app.analysis.ThirdAppEntry;
import com.pelvorix.android.biz.cards.cardfactory.CardListManager;
import com.pelvorix.android.pop.app.analysis.SensitiveNotificationStyleLoader;
import com.pelvorix.android.pop.app.openscreenad.OpenScreenAdProvider;
import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSplashProvider;
import com.pelvorix.android.pop.app.premium.PromoConfig;
import com.pelvorix.android.pop.app.premium.RecallConfig;
import com.pelvorix.android.pop.app.shortcut.FeatureConfigManager;
import com.pelvorix.android.pop.view.utils.RecommendLoader;
import com.pelvorix.android.ui.floatingwindows.FloatingWindowConfig;
import com.pelvorix.android.ui.topclassify.ClassifyConfig;

import java.util.HashMap;
import java.util.Map;

public final class MessageBoxRegistry {

    private static final MessageBoxRegistry instance = new MessageBoxRegistry();
    /**
     * Keyed by slot id. A later register call with the same id replaces the earlier loader.
     */
    private Map<String, RemoteConfigLoader> scenes = new HashMap<String, RemoteConfigLoader>();

    private MessageBoxRegistry() {
    }

    public static MessageBoxRegistry getInstance() {
        return instance;
    }

    /**
     * 注册消息中心需要用到的scene
     */
    public void registerScenes() {
        // Clearing first makes a repeat call start from scratch. Loaders created with new here,
        // such as MessageBoxScene, are fresh objects on every call, so listeners added to an
        // earlier instance can no longer be reached through getScene.
        scenes.clear();

        register(AdIds.messageBox, new MessageBoxScene());
        register(AdIds.newFileNotify, NewFileNotifyConfig.getInstance());
        register(AdIds.cardList, CardListManager.getInstance());
        register(AdIds.appRemoteConfig, AppRemoteConfig.getInstance());
        register(AdIds.cmsAdConfig, CmsAdConfigManager.getInstance());
        register(AdIds.featureConfig, FeatureConfigManager.getInstance());
        register(AdIds.openScreenAd, new OpenScreenAdProvider());
        register(AdIds.notificationScenes, new NotificationScenesLoader());
        register(AdIds.guideOpenDialog, new GuideOpenDialogLoader());
        register(AdIds.fsScenes, new FsScenesLoader());
        register(AdIds.guideNotification, new GuideNotificationLoader());
        register(AdIds.dailyScenes, new DailyScenesLoader());
        register(AdIds.thirdApp, new ThirdAppEntry.ThirdAppLoader());
        register(AdIds.sensitiveNotificationStyle, new SensitiveNotificationStyleLoader());
        register(AdIds.commonConfig, new CommonConfigLoader());
        register(AdIds.floatingWindow, FloatingWindowConfig.getInstance());
        register(AdIds.recall, new RecallConfig());
        register(AdIds.recommendManager, new RecommendManager());
        // This slot is registered only when the channel check passes; otherwise getScene returns
        // null for it.
        if (AmazonChannelConfig.checkAmazonChannel()) {
            register(AdIds.amazonChannel, AmazonChannelConfig.getInstance());
        }
        register(AdIds.classify, new ClassifyConfig());
        register(AdIds.recommendLoader, new RecommendLoader());
        register(AdIds.samplingDataSwitch, new SamplingDataSwitch());
        register(AdIds.premiumSku, PremiumSkuConfig.getInstance());
        register(AdIds.premiumSplash, PremiumSplashProvider.getInstance());
        register(AdIds.promo, PromoConfig.getInstance());
        register(AdIds.popup, PopupScene.getInstance());
        register(ConfigIds.RATE_DIALOG, new RatingConfigLoader());


        //prepare fetchCache
        for (RemoteConfigLoader loader :
                scenes.values()) {
            // Iteration follows HashMap order, which is unspecified, so no loader may depend on
            // another having loaded first.
            if (loader.isUseCache()) {
                loader.loadConfig();
            }
            loader.fetchRemote();
        }
    }

    /**
     * Returns null for an empty id or an id that was never registered. The cast to T is unchecked,
     * so if the caller asks for the wrong loader type, the ClassCastException appears where the
     * result is assigned rather than here.
     */
    @SuppressWarnings("unchecked")
    public <T extends RemoteConfigLoader> T getScene(String adSlotId) {
        if (TextUtils.isEmpty(adSlotId)) {
            return null;
        }
        RemoteConfigLoader scene = scenes.get(adSlotId);
        return (T) scene;
    }

    private void register(String adId, RemoteConfigLoader loader) {
        // Empty ids are dropped without notice, so a loader whose id constant is empty never
        // becomes reachable.
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        scenes.put(adId, loader);
    }

}
