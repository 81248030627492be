/*
 * Decides whether a non-subscribed user sees the premium splash and reports a yes to a
 * PremiumSplashListener. fetchConfig loads the item config synchronously. onConfigFetched checks,
 * in order: splash data, configured items, the switch, new-user protection, then the show count
 * and the hour interval. Once the regular count is used up, checkActivePromo applies a separate
 * campaign with its own version, dates, count and interval. All counters live in one private
 * SharedPreferences file that every instance shares.
 */
package com.pelvorix.android.pop.app.premium;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.DateUtil;

import app.analysis.AdResponse;
import app.analysis.PremiumManager;
import app.analysis.RemoteConfigLoader;

public class PremiumSplashController {

    private PremiumSplashListener listener;
    private PremiumSplashInfoData splashInfo;
    /**
     * Static, so every controller reads the same counters. It is created at class initialisation
     * through FexApplication.getInstance(), so the application object must exist by then.
     */
    private static SharedPreferences prefs = FexApplication.getInstance().getSharedPreferences("pref_premium_splash", Context.MODE_PRIVATE);

    private static int getShowCount() {
        return prefs.getInt("show_count", 0);
    }

    private static int getActiveShowCount() {
        return prefs.getInt("active_show_count", 0);
    }

    private static long getLastShowTime() {
        return prefs.getLong("last_show_t", 0);
    }

    /**
     * Nothing in this class calls these after onShow, so the code that shows the splash has to.
     * Otherwise the limit and interval checks below never move.
     */
    public static void recordLastShowTime() {
        prefs.edit().putLong("last_show_t", System.currentTimeMillis()).apply();
    }

    public static void incrementShowCount() {
        prefs.edit().putInt("show_count", getShowCount() + 1).apply();
    }

    public static void incrementActiveShowCount() {
        prefs.edit().putInt("active_show_count", getActiveShowCount() + 1).apply();
    }

    public static void saveActiveVersion(int version) {
        prefs.edit().putInt("active_last_v_code", version).apply();
    }

    public static int getActiveVersion() {
        return prefs.getInt("active_last_v_code", 0);
    }

    public static void resetActiveShowCount() {
        prefs.edit().putInt("active_show_count", 0).apply();
    }

    public void setListener(PremiumSplashListener listener) {
        this.listener = listener;
    }

    public void fetchConfig() {
        log("开始拉取配置信息");
        if (!PremiumManager.getInstance().isPremium() && PremiumManager.getInstance().isAvailable()) {
            RemoteConfigLoader loader = PremiumSkuConfig.getInstance();
            if (loader == null) {
                log("拉取中止 : 未注册Cms数据通道");
            } else {
                AdResponse response = loader.loadConfig();
                onConfigFetched(response);
            }
        } else {
            log("拉取中止 : 用户已订阅或者不支持支付");
        }
    }

    private void onConfigFetched(AdResponse response) {
        log("配置拉取完成 : 开始检测配置");
        if (response == null) {
            log("不展示 : 数据为空,拉取失败或解析失败");
            return;
        }
        // The cast relies on PremiumSkuConfig producing PremiumSkuData.
        PremiumSkuData splashData = (PremiumSkuData) response;
        splashInfo = splashData.splashInfo;
        if (splashInfo == null) {
            log("不展示 : 闪屏数据为null或配置错误");
            return;
        }
        if (splashInfo.hasNoSku()) {
            log("不展示 : sku配置为空或者商品条目id未配置");
            return;
        }
        if (!splashInfo.open) {
            log("不展示 : 开关关闭");
            return;
        }
        log("新用户保护时间(小时) : " + splashInfo.protectedTime);
        if (DateUtil.isInNewUserProtection(splashInfo.protectedTime)) {
            log("不展示 : 在新用户保护时间内");
            return;
        }

        int hasShowCount = getShowCount();
        log("已展示次数: " + hasShowCount + ", 配置次数上限: " + splashInfo.limitCount);
        // Example: with limitCount 3 and two shows so far, the interval check runs next; at three
        // shows the campaign path is tried instead.
        if (hasShowCount < splashInfo.limitCount) {
            log("时间间隔(小时) : " + splashInfo.intervalTime);
            // Hours: with intervalTime 24, a last show less than 86,400,000 ms ago blocks the
            // splash.
            if (isInInterval(splashInfo.intervalTime)) {
                log("不展示 : 间隔不够");
                return;
            } else {
                log("准备就绪,即将展示");
                if (listener != null) {
                    listener.onShow(splashInfo, false);
                }
            }
        } else {
            log("已达展示次数上限，开始判断闪屏活动配置");
            checkActivePromo();
        }
    }

    private void checkActivePromo() {
        AdResponse response = PromoConfig.getInstance().loadConfig();
        if (!(response instanceof PromoData)) {
            log("不展示：闪屏活动配置为空");
            return;
        }
        PromoData promoData = (PromoData) response;
        int lastVCode = getActiveVersion();
        // A lower "v" than the stored one is rejected. A higher one starts a fresh campaign with
        // its count at 0, and an equal one keeps counting.
        if (lastVCode > promoData.version) {
            log("不展示：配置'v'字段非法，其小于旧版配置. lastVCode = " + lastVCode + ", vCode = " + promoData.version);
            return;
        } else if (lastVCode < promoData.version) {
            log("拉取到了新的活动配置， 重置活动展示次数为0，保存活动版本为" + promoData.version);
            saveActiveVersion(promoData.version);
            resetActiveShowCount();
        }
        if (CardFactory.isOutsideDateRange(promoData.beginTime, promoData.endTime)) {
            log("不展示：活动已经过期");
            return;
        }
        int activeShowCount = getActiveShowCount();
        log("已展示" + activeShowCount + "次，配置需要展示" + promoData.showCount + "次");
        // The built-in campaign has show_count 0, so it always stops here.
        if (activeShowCount >= promoData.showCount) {
            log("不展示：已达活动配置最大展示次数");
            return;
        }
        // Uses the same last show time as the regular path, so a recent regular splash also delays
        // the campaign.
        if (isInInterval(promoData.interval)) {
            log("不展示：在间隔周期内");
            return;
        }
        log("判断完成，展示闪屏");
        if (listener != null) {
            listener.onShow(splashInfo, true);
        }
    }

    // interval 单位为小时
    private boolean isInInterval(int interval) {
        // The long constant keeps the hour-to-millisecond product from overflowing int. With no
        // recorded show the last time is 0, so the result is false.
        return System.currentTimeMillis() - getLastShowTime() < interval * 3600000L;
    }

    /**
     * Empty, so every log call has no effect.
     */
    private void log(String msg) {
    }
}
