/*
 * Decides on each splash launch whether to show an open-screen ad, and hands the outcome to a
 * subclass through showItem or onNoAd. showAd counts the launch and checks premium state.
 * handleConfig then applies the protect time and the launch interval, and runs a round-robin
 * search over the configured ads. The search skips ads that are closed, outside their date window,
 * or whose image is not yet in the disk cache. The launch count, the launch of the last show and
 * the last ad index persist in one private preferences file, so spacing and rotation carry across
 * runs.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.MessageBoxRegistry;
import com.pelvorix.android.pop.utils.DateUtil;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.AddressUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import app.analysis.ImageLoading;
import app.analysis.PremiumManager;
import app.analysis.RemoteConfigLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OpenScreenAdManager {

    private SharedPreferences prefs;

    /**
     * Opened lazily. The other accessors call it only for this side effect and then use the prefs
     * field directly.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = FexApplication.getInstance().getSharedPreferences("pref_open_SCREEN", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public void showAd() {
        // The launch is counted before the premium check, so launches by premium users also
        // advance the counter.
        incrementSplashCount();
        if (PremiumManager.getInstance().isPremium()) {
            onNoAd();
            return;
        }
        RemoteConfigLoader scene = MessageBoxRegistry.getInstance().getScene(AdIds.adSlot22);
        if (scene != null) {
            AdResponse adResponse = scene.loadConfig();
            handleConfig(adResponse);
        } else {
            onNoAd();
        }
    }

    private void handleConfig(AdResponse response) {
        if (response == null || !(response instanceof OpenScreenAdConfig)) {
            onNoAd();
            return;
        }
        OpenScreenAdConfig config = (OpenScreenAdConfig) response;
        if (DateUtil.isInProtectTime(config.protectTime)) {//保护时间内不显示广告
            reportFailure("default", "default", "noadf1");
            onNoAd();
            return;
        }

        int launchCount = getSplashShowCount();
        //间隔次数内不显示广告
        int i = getShowCount();
        // For example, with intervalCount 2 and the last show at launch 5, launches 6 and 7 return
        // here because they are at most 5 + 2. Launch 8 is the first that may show. No failure
        // event is logged for this case.
        if (launchCount <= i + config.intervalCount) {
            onNoAd();
            return;
        }

        List<OpenScreenAdConfig.AdItem> ads = config.ads;
        if (ads == null || ads.size() == 0) {
            reportFailure("default", "default", "noadf3");
            onNoAd();
            return;
        }
        // The stored index defaults to 0, so on a first run the search starts at index 1 of a list
        // of two or more.
        int idx = getLastIndex();
        OpenScreenAdConfig.AdItem ad = findNextAd(ads, idx, 0);
        if (ad == null) {
            onNoAd();
            return;
        }
        //找到广告了，保存显示的次数
        saveShowCount(launchCount);
        showItem(ad);
        reportShow(true, ad.channel, ad.id);
    }

    /**
     * Round-robin search. It starts just after last, wraps with the modulo and stops once count
     * reaches the list size, so each item is tried at most once. For example, with 3 items and
     * last 2 it tries 0, then 1, then 2, and returns null after the third skip. A stored index
     * past the end of a shorter new list is folded back by the modulo.
     */
    private OpenScreenAdConfig.AdItem findNextAd(List<OpenScreenAdConfig.AdItem> list, int last, int count) {
        if (list == null || list.size() == 0) {
            return null;
        }
        //已询问的广告个数
        count++;
        int len = list.size();
        int realIdx = (last + 1) % len;
        OpenScreenAdConfig.AdItem item = list.get(realIdx);
        if (!shouldSkip(item)) {
            // Saving the chosen index makes the next launch resume after this ad.
            saveLastIndex(realIdx);
            return item;
        }
        if (count < len) {//没有全部询问完
            return findNextAd(list, realIdx, count);
        }
        return null;
    }

    /**
     * The order of the checks decides which failure code is logged: a closed item logs noadf2, an
     * unavailable address logs noadf4, and an in-window item that is not ready logs noadf3. An
     * item outside its window is skipped with no event.
     */
    private boolean shouldSkip(OpenScreenAdConfig.AdItem item) {
        if (item == null) {
            return true;
        }
        if (!item.open) {
            reportFailure(item.channel, item.id, "noadf2");
            return true;
        }
        if (!AddressUtils.isAvailable()) {
            reportFailure(item.channel, item.id, "noadf4");
            return true;
        }
        //判断是否在有效时间内
        boolean startExpired = isDatePassed(item.startDate);
        boolean endExpired = isDatePassed(item.endDate);
        if (startExpired && !endExpired) {
            //在有效时间内，如果需要图片还检测图片是否已经下载了
            if (!isItemReady(item)) {
                reportFailure(item.channel, item.id, "noadf3");
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Mode 1 items are never ready, so shouldSkip always skips them.
     */
    private boolean isItemReady(OpenScreenAdConfig.AdItem item) {
        if (item.isModeOne()) {
            return false;
        }
        return isCached(item.sourceUrl);
    }

    /**
     * On a cache miss, this starts a download and reports not ready, so the ad can show on a later
     * launch once the file is on disk. A missing disk cache or any exception also counts as not
     * cached.
     */
    private boolean isCached(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        try {
            DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
            if (diskCache != null) {
                File file = diskCache.get(uri);
                if (file == null || !file.exists()) {
                    ImageLoading.loadImage(uri);
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The date is parsed as yyyyMMdd, which is midnight of that day, and is true only when that
     * moment is strictly before now. A start date of today therefore counts as passed, and so does
     * an end date of today, so the end day itself is excluded.
     */
    private boolean isDatePassed(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return false;
        }
        boolean overDate = false;
        Date date = new Date();
        long longDate;
        long nowDate;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            longDate = format.parse(dateStr).getTime();
            nowDate = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // 日期未到，直接返回false
        if (longDate - nowDate < 0) {
            overDate = true;
        }
        return overDate;
    }

    private void saveLastIndex(int index) {
        getPrefs();
        // commit writes synchronously before returning, so the index is on disk before the ad is
        // shown.
        prefs.edit()
                .putInt("key_open_ad_last_index", index)
                .commit();
    }

    private int getLastIndex() {
        getPrefs();
        return prefs.getInt("key_open_ad_last_index", 0);
    }

    private int getShowCount() {
        getPrefs();
        return prefs.getInt("key_ad_show_number", 0);
    }

    private void saveShowCount(int count) {
        getPrefs();
        prefs.edit()
                .putInt("key_ad_show_number", count)
                .commit();
    }

    private int getSplashShowCount() {
        getPrefs();
        return prefs.getInt("key_splash_show_number", 0);
    }

    /**
     * Read-modify-write of the launch counter, which handleConfig reads in the same showAd call.
     */
    private void incrementSplashCount() {
        getPrefs();
        int i = getSplashShowCount() + 1;
        prefs.edit()
                .putInt("key_splash_show_number", i)
                .commit();
    }

    /**
     * true logs a noadShow event and false logs a noadClick event; openAdUrl passes false for
     * clicks.
     */
    private static void reportShow(boolean show, String source, String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", source);
            json.put("id", id);
            if (show) {
                EventReporter.getInstance().logEventDirect("noadShow", json);
            } else {
                EventReporter.getInstance().logEventDirect("noadClick", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void reportFailure(String channel, String ad, String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            json.put("ad", ad);
            json.put("error", error);
            EventReporter.getInstance().logEventDirect("noadshowF", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for every no-show outcome, including premium users, a missing loader or config, and
     * an exhausted search.
     */
    public abstract void onNoAd();

    /**
     * Called only after the last index and show count have been saved.
     */
    public abstract void showItem(OpenScreenAdConfig.AdItem ad);

    /**
     * Logs the click before starting a VIEW intent. A bad URI or a missing handler activity is
     * caught and printed, so no ad page opens.
     */
    public void openAdUrl(Context context, String url, String id, String channel) {
        reportShow(false, channel, id);
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls prepare on the same loader that showAd reads, and does nothing when none is
     * registered.
     */
    public void refreshAd() {
        RemoteConfigLoader pro = MessageBoxRegistry.getInstance().getScene(AdIds.adSlot22);
        if (pro != null) {
            pro.prepare();
        }
    }
}
