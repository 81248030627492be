/*
 * Promotes one third-party app whose details come from a remote config. create builds an entry and
 * has a ThirdAppLoader parse the config into the entry's holder. isReady then decides whether the
 * promotion can be shown. onClick opens a download or market page, or launches the app, and an
 * event is reported for each step.
 */
package app.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvorix.android.pop.SystemInfo;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.statistics.EventReporter;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方应用推广
 */
public class ThirdAppEntry {
    private ConfigWrapper<ThirdAppInfo> holder;

    /**
     * Every key read here is required: getString and getInt throw JSONException on a missing key
     * or a wrong type. Flags count as true only when their int is 1, and installMessage is the
     * only string left untrimmed.
     */
    static class ThirdAppInfo extends AdResponse {
        String appName;
        String pkgName;
        String downloadUrl;
        boolean gpOnly;
        String installMessage;
        boolean functionModule;
        String referrer;
        String icon;

        @Override
        public void readFrom(JSONObject jsonObject) throws JSONException {
            super.readFrom(jsonObject);
            icon = jsonObject.getString("icon").trim();
            appName = jsonObject.getString("appName").trim();
            pkgName = jsonObject.getString("pkgName").trim();
            downloadUrl = jsonObject.getString("downloadUrl").trim();
            gpOnly = jsonObject.getInt("gpOnly") == 1;
            installMessage = jsonObject.getString("installMessage");
            referrer = jsonObject.getString("referrer").trim();
            functionModule = jsonObject.getInt("isFunctionModule") == 1;
        }
    }

    public ThirdAppEntry() {
        holder = new ConfigWrapper<>(new ThirdAppInfo());
    }

    public static ThirdAppEntry create() {
        ThirdAppEntry entry = new ThirdAppEntry();
        new ThirdAppLoader(entry).loadConfig();
        return entry;
    }

    /**
     * Ready only when all of these hold: the config is enabled, and the app is not already
     * installed unless it is a function module. The device must also pass, the market app must
     * exist for market-only promotions, and the icon must already be in the disk cache.
     */
    public boolean isReady() {
        if (holder.enabled && holder.data != null) {
            if (!holder.data.functionModule && AppInfoUtils.isAppInstalled(holder.data.pkgName)) {
                return false;
            }
            if (!isSupportedDevice()) {
                return false;
            }
            if (holder.data.gpOnly) {
                // The market app check runs once per process, and its answer is kept in the static
                // field below.
                if (marketInstalled == -1 ){
                    marketInstalled = AppInfoUtils.isAppInstalled("com.android.vending")?1:0;
                }
                if (marketInstalled == 0) {
                    return false;
                }
            }

            DiskCache cache = ImageLoader.getInstance().getDiskCache();
            if (cache != null) {
                File image = cache.get(holder.data.icon);
                if (image != null && image.exists()) {
                    return true;
                }
                // An uncached icon starts a load and returns false, so a later call can succeed
                // once the image is cached.
                ImageLoading.loadImage(holder.data.icon);
            }
        }
        return false;
    }

    /**
     * Only one specific package has device rules: SDK 21 or later and a device name not in the
     * list. Every other package passes.
     */
    private boolean isSupportedDevice() {
        if ("com.duapps.recorder".equals(holder.data.pkgName)) {
            if (SystemInfo.getSdkVersion() < 21) {
                return false;
            }
            String[] blackList = {"HWY560-L", "HWY560-U", "hwSCLU-Q", "hwSCC-Q", "hwSCL-Q", "AQ5001"};
            for (String item : blackList) {
                if (Build.DEVICE.equals(item)) {
                    return false;
                }
            }
        }
        return true;
    }

    // -1 until checked, then 1 if Google Play is installed, otherwise 0
    private static int marketInstalled = -1;

    public String getIcon() {
        return holder.data.icon;
    }

    public String getAppName() {
        return holder.data.appName;
    }

    /**
     * An app that is not installed leads to download or market; an installed app is launched. The
     * click event is reported in both cases.
     */
    public void onClick(final Context context) {
        if (!AppInfoUtils.isAppInstalled(holder.data.pkgName)) {
            openMarket(context);
        } else {
            launchApp(context);
        }

        reportEvent("thirdapp_icon_click");
    }

    private void launchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(holder.data.pkgName);
        // With no launch intent nothing starts, and no start event is sent.
        if (intent == null) {
            return;
        }
        // NEW_TASK is needed when the context is not an Activity. CLEAR_TOP together with
        // SINGLE_TOP reuses an existing top instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        reportEvent("thirdapp_icon_start");
    }

    private void openMarket(Context context) {
        try {
            // A direct download URL wins over the market page. The referrer is URL-encoded before
            // it goes into the market request.
            if (holder.data.downloadUrl != null && holder.data.downloadUrl.length() > 0) {
                AppInfoUtils.startDownload(context, holder.data.downloadUrl);
                reportEvent("thirdapp_icon_download");
            } else {
                AppInfoUtils.openMarket(context, holder.data.pkgName, "pname", URLEncoder.encode(holder.data.referrer), null,
                        true, true);
                reportEvent("thirdapp_icon_gomarekt");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog event is reported even when the download or market call threw.
        reportEvent("thirdapp_icon_dialog");
    }

    /**
     * Parses the remote config for its ad slot into the owner's holder. Without an owner it parses
     * into a throwaway holder, used only to preload the icon.
     */
    public static class ThirdAppLoader extends RemoteConfigLoader {
        ThirdAppEntry owner;

        public ThirdAppLoader() {
            super(AdIds.adSlot12, false);
        }

        ThirdAppLoader(ThirdAppEntry holder) {
            super(AdIds.adSlot12, false);
            owner = holder;
        }

        @Override
        protected AdResponse parseConfig(String jstring, int version, boolean isLocal) {
            ConfigWrapper config = owner == null ? new ConfigWrapper(new ThirdAppInfo())
                    : owner.holder;
            try {
                config.parseJson(jstring);
            } catch (Exception e) {
                onError(e);
                // A parse failure marks the config disabled, so isReady stays false.
                config.enabled = false;
            }
            if (config.enabled && config.data != null) {
                if (owner == null) {
                    try {
                        ImageLoading.loadImage(((ThirdAppInfo) config.data).icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every path returns null; results reach the owner only through its holder.
                    return null;
                }
                return null;
            }
            // 停用
            return null;
        }

    }

    public void reportShown() {
        reportEvent("thirdapp_icon_show");
    }

    /**
     * Each event carries the promoted package name as its value.
     */
    void reportEvent(String eventAction) {
        EventReporter.getInstance().logEventValue(eventAction, holder.data.pkgName);
    }
}
