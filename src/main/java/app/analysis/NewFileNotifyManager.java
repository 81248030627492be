/*
 * Central state for new-file alerts: a lazily created singleton that keeps per-category switches
 * for a float window and a notification bar, listens for file events, and routes each file to
 * FloatViewManager or NewFileNotifier. Its in-memory flags are seeded from FeatureSettings at
 * construction, and the enable methods write both the stored setting and the flag. It also decides
 * whether the guide may show, and it sends several groups of statistics events, each gated by its
 * own counter.
 */
package app.analysis;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.utils.DateUtil;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.view.AppInfo;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.floatingwindows.FloatViewManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.DailyCounter;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;
import com.file.android.filemanaget.R;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFileNotifyManager {

    /**
     * Created once by getInstance. The constructor reads settings and registers the file listener,
     * so creating the instance has side effects.
     */
    private static NewFileNotifyManager instance;
    private static UpdateListener listener;

    /**
     * Gates both the float window and the notification bar; initState sets it to true.
     */
    private boolean enabled;
    /**
     * bubbleEnabled and alertEnabled gate the onItemRemoved path for files with and without a
     * group name; both start as false.
     */
    private boolean bubbleEnabled;
    private boolean alertEnabled;
    private boolean floatOpened;
    private boolean notificationOpened;
    private boolean initialized;
    /**
     * Minimum gap between float windows, in hours; 0 lets every eligible file through.
     */
    private int intervalHours;
    /**
     * Keyed by file category 1 to 6; a category that was never put reads as false.
     */
    private SparseBooleanArray newFileSwitches = new SparseBooleanArray();
    private SparseBooleanArray notificationBarSwitches = new SparseBooleanArray();

    /**
     * Each counter gates one group of reports in reportStatistics: a group runs while getCount()
     * is below 1 and then increments the counter.
     */
    private DailyCounter keepAliveFlag;
    private DailyCounter newFileFloatFlag;
    private DailyCounter splashAdFlag;
    private DailyCounter dailyReportFlag;

    private NewFileNotifyManager() {
        initState();
        registerLogListener();
    }

    /**
     * Order matters: the stored float setting may be forced off before floatOpened is read from
     * it. Both flags reflect the stored settings at the moment of construction.
     */
    private void initState() {
        // When isTimeToRemind holds and the key "key_new_file_notify_setting" has never been
        // written, the stored float setting is turned off.
        if (isTimeToRemind() && !FeatureSettings.getInstance().hasKey("key_new_file_notify_setting")) {
            FeatureSettings.getInstance().setNewFileFloatEnabled(false);
        }
        enabled = true;
        bubbleEnabled = false;
        alertEnabled = false;
        initialized = false;
        intervalHours = 0;
        floatOpened = FeatureSettings.getInstance().isNewFileFloatEnabled();
        notificationOpened = FeatureSettings.getInstance().isNewFileNotificationEnabled();
        loadNewFileSettings();
        keepAliveFlag = new DailyCounter("keep_alive", 6);
        newFileFloatFlag = new DailyCounter("new_file_float_opened");
        splashAdFlag = new DailyCounter("splash_ad_opened");
        dailyReportFlag = new DailyCounter("daily_report");
        loadNotificationBarSettings();
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance.
     */
    public static NewFileNotifyManager getInstance() {
        if (instance == null) {
            synchronized (NewFileNotifyManager.class) {
                if (instance == null) {
                    instance = new NewFileNotifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Forces construction, which registers the file listener and loads both switch tables.
     */
    public static void initialize() {
        getInstance();
    }

    private void registerLogListener() {
        LogManager.getInstance().addListener(new FileItemListener() {
            @Override
            public void onItemAdded(FileEntity file) {
                EventTracker.getInstance().recordTraffic(file.getSize(), System.currentTimeMillis());
                if (isEnabled()) {
                    Set<String> apkSet = FeatureSettings.getInstance().getStringSet("new_file_apk_from_setting");
                    // an empty or missing set lets every file through
                    boolean isInFilterSet = apkSet == null || apkSet.size() <= 0 || apkSet.contains(file.getGroupName());
                    // The group filter applies only to the float path. The notification bar path
                    // checks only its category switch, so one file can trigger both.
                    if (isInFilterSet && isNewFileSwitchOn(file.getCategory())) {
                        AppLog.e("--newFile--", "onCreateLog:" + file.getName());
                        notifyFloatCreated(file, isCameraFile(file));
                    }
                    if (isNotificationBarSwitchOn(file.getCategory())) {
                        AppLog.e("--newFile--", "onCreateLog:" + file.getName());
                        notifyNotificationCreated(file, isCameraFile(file));
                    }
                }
                SdcardNotificationManager.getInstance().refreshIfEnabled();
            }

            @Override
            public void onItemRemoved(FileEntity file) {
                if (isEnabled() && isNewFileSwitchOn(file.getCategory())) {
                    if (TextUtils.isEmpty(file.getGroupName())) {
                        if (!isAlertEnabled()) {
                            // This return leaves the whole method, so the notification bar block
                            // and the sdcard refresh below are skipped too.
                            return;
                        }
                    } else if (!isBubbleEnabled()) {
                        return;
                    }
                    AppLog.e("--newFile--", "onModifyLog:" + file.getName());
                    notifyFloatModified(file, isCameraFile(file));
                }
                if (isEnabled() && isNotificationBarSwitchOn(file.getCategory())) {
                    if (TextUtils.isEmpty(file.getGroupName())) {
                        if (!isAlertEnabled()) {
                            return;
                        }
                    } else if (!isBubbleEnabled()) {
                        return;
                    }
                    AppLog.e("--newFile--", "onModifyLog:" + file.getName());
                    notifyNotificationModified(file, isCameraFile(file));
                }
                SdcardNotificationManager.getInstance().refreshIfEnabled();
            }
        });
    }

    /**
     * Each report group runs only while its counter reads below 1. The counter is incremented
     * after the group runs, so later calls skip that group until the count is below 1 again.
     */
    public void reportStatistics() {
        if (keepAliveFlag.getCount() < 1) {
            reportKeepAlive();
            reportGooglePlayChannel();
            reportDeviceInfo();
            keepAliveFlag.increment();
        }

        if (newFileFloatFlag.getCount() < 1) {
            reportFloatStat();
            newFileFloatFlag.increment();
        }

        if (splashAdFlag.getCount() < 1) {
            // The counter is incremented before posting, so another call within the 2000 ms delay
            // does not schedule the splash reports a second time.
            splashAdFlag.increment();
            StringUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportSplashAdOpen();
                    reportSplashAdChannel();
                }
            }, 2000);
        }

        // Reports root ("su") and premium state as 1 or 0. Each report has its own try, so a JSON
        // failure in one does not stop the other.
        if (dailyReportFlag.getCount() < 1) {
            int su = AppSettings.getInstance().isRootEnabled() ? 1 : 0;
            try {
                JSONObject object = new JSONObject();
                object.put("su", su);

                EventReporter.getInstance().reportEvent("esuen", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int premium = PremiumManager.getInstance().isPremium() ? 1 : 0;
            try {
                JSONObject object = new JSONObject();
                object.put("premium", premium);

                EventReporter.getInstance().reportEvent("prstre", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dailyReportFlag.increment();
        }
    }

    private void reportKeepAlive() {
        EventReporter.getInstance().reportActiveEvent("act6", "keepalive_daily");
    }

    private void reportGooglePlayChannel() {
        if (AppInfoUtils.isAppInstalled("com.android.vending")
                && AppInfo.oem.equals("Market")
                && AppInfo.channel.equals("")) {
            EventReporter.getInstance().reportEventValue("google_online_channel", "online");
        }
    }

    /**
     * The int passed on is 0 from the two created paths and 1 from the two modified paths; both
     * sinks receive the camera flag from isCameraFile.
     */
    private void notifyFloatCreated(FileEntity file, boolean isCamera) {
        showFloatWindow(file, 0, isCamera);
    }

    private void notifyFloatModified(FileEntity file, boolean isCamera) {
        showFloatWindow(file, 1, isCamera);
    }

    private void notifyNotificationCreated(FileEntity file, boolean isCamera) {
        showNotificationBar(file, 0, isCamera);
    }

    private void notifyNotificationModified(FileEntity file, boolean isCamera) {
        showNotificationBar(file, 1, isCamera);
    }

    /**
     * With intervalHours 2, the window shows only when more than 7,200,000 ms have passed since
     * the last float show time. With 0, the current time only needs to exceed that stored time.
     * The window itself is posted to the main handler.
     */
    private void showFloatWindow(final FileEntity file, final int type, final boolean isCamera) {
        final long alertTime = FeatureSettings.getInstance().getLastFloatShowTime();
        final long time = System.currentTimeMillis();
        // the float window is shown at most once per interval
        if (file != null && !TextUtils.isEmpty(file.getPath()) && enabled && floatOpened
                && time - alertTime > intervalHours * 3600000) {
            StringUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    FloatViewManager.getInstance().showNewFile(file, type, isCamera);
                }
            });
        }
    }

    /**
     * Unlike the float path, there is no interval check; whether the notification shows is left to
     * NewFileNotifier.requestShow.
     */
    private void showNotificationBar(final FileEntity file, final int type, final boolean isCamera) {
        if (file != null && !TextUtils.isEmpty(file.getPath()) && enabled && notificationOpened) {
            NewFileNotifier.getInstance().requestShow(file, isCamera);
        }
    }

    /**
     * A file qualifies when its group name contains "DCIM" or "Screenshots" and its category is 1;
     * a null group name never qualifies. For example, group "DCIM/Camera" with category 3 returns
     * false.
     */
    public static boolean isCameraFile(FileEntity file) {
        String[] camera = new String[]{"DCIM", "Screenshots"};// 依次代表拍照、截屏
        for (String str : camera) {
            String groupName = file.getGroupName();
            if (groupName != null && groupName.contains(str)) {
                int category = file.getCategory();
                // 必须是图片类别
                if (category == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Always posts a float window refresh; call setFloatOpenedWithRefresh with false to change
     * only the flag.
     */
    public void setFloatOpened(boolean floatOpened) {
        setFloatOpenedWithRefresh(floatOpened, true);
    }

    public void setNotificationOpened(boolean notificationOpened) {
        this.notificationOpened = notificationOpened;
    }

    /**
     * The style is forwarded as the notifier's first percent; setNotificationStyle forwards the
     * second.
     */
    public void setFloatStyle(int style) {
        NewFileNotifier.getInstance().setFirstPercent(style);
    }

    public void setNotificationStyle(int style) {
        NewFileNotifier.getInstance().setSecondPercent(style);
    }


    public void setFloatTheme(String theme) {
        NewFileNotifier.getInstance().setStyle(theme);
    }

    /**
     * The refresh reads enabled when it runs on the main thread, not when it is posted. Pending
     * float content is flushed if both flags are on; otherwise the window is dismissed.
     */
    public void setFloatOpenedWithRefresh(final boolean floatOpened, boolean toRefresh) {
        this.floatOpened = floatOpened;
        if (toRefresh) {
            StringUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (floatOpened && enabled) {
                        FloatViewManager.getInstance().flushPending();
                    } else {
                        FloatViewManager.getInstance().dismiss();
                    }
                }
            });
        }
    }

    public boolean isBubbleEnabled() {
        return bubbleEnabled;
    }

    public void setBubbleEnabled(boolean bubbleEnabled) {
        this.bubbleEnabled = bubbleEnabled;
    }

    public boolean isAlertEnabled() {
        return alertEnabled;
    }

    public void setAlertEnabled(boolean alertEnabled) {
        this.alertEnabled = alertEnabled;
    }

    /**
     * SparseBooleanArray returns false for an unknown key, so a category outside 1 to 6 never
     * triggers.
     */
    public boolean isNewFileSwitchOn(int category) {
        return newFileSwitches.get(category);
    }

    public boolean isNotificationBarSwitchOn(int category) {
        return notificationBarSwitches.get(category);
    }

    /** The new-file notification can show only while the system lets the app post notifications. */
    public boolean isNotificationBarSupported() {
        return NotificationManagerCompat.from(FexApplication.getInstance()).areNotificationsEnabled();
    }

    public void setIntervalHours(int intervalHours) {
        this.intervalHours = intervalHours;
    }

    /**
     * Categories map to preference key positions out of order: 1→0, 2→2, 3→1, 4→4, 5→5, 6→3. With
     * the fallback keys, that gives 1 img, 2 mus, 3 vid, 4 doc, 5 zip and 6 apk, matching the
     * labels logged below. With no stored set all six switches are on, while an empty set turns
     * all of them off. The key array must hold at least six entries.
     */
    public void loadNewFileSettings() {
        String[] keys;
        try {
            keys = FexApplication.getInstance().getResources().getStringArray(R.array.preference_new_file_notify_values);
        } catch (Exception e) {
            e.printStackTrace();
            keys = new String[]{"img", "vid", "mus", "apk", "doc", "zip"};
        }
        Set<String> settings = FeatureSettings.getInstance().getStringSet("new_file_notify_setting");
        if (settings == null) {
            newFileSwitches.put(1, true);
            newFileSwitches.put(2, true);
            newFileSwitches.put(3, true);
            newFileSwitches.put(4, true);
            newFileSwitches.put(5, true);
            newFileSwitches.put(6, true);
        } else {
            newFileSwitches.put(1, settings.contains(keys[0]));
            newFileSwitches.put(2, settings.contains(keys[2]));
            newFileSwitches.put(3, settings.contains(keys[1]));
            newFileSwitches.put(4, settings.contains(keys[4]));
            newFileSwitches.put(5, settings.contains(keys[5]));
            newFileSwitches.put(6, settings.contains(keys[3]));
        }
        AppLog.e("NewFileNotify", "image: " + newFileSwitches.get(1) +
                ", audio: " + newFileSwitches.get(2) +
                ", video: " + newFileSwitches.get(3) +
                ", text: " + newFileSwitches.get(4) +
                ", zip: " + newFileSwitches.get(5) +
                ", apk: " + newFileSwitches.get(6));
    }


    /**
     * Uses the same mapping and defaults as loadNewFileSettings, but reads the notification bar
     * key into the notification bar switches.
     */
    public void loadNotificationBarSettings() {
        String[] keys;
        try {
            keys = FexApplication.getInstance().getResources().getStringArray(R.array.preference_new_file_notify_values);
        } catch (Exception e) {
            e.printStackTrace();
            keys = new String[]{"img", "vid", "mus", "apk", "doc", "zip"};
        }
        Set<String> settings = FeatureSettings.getInstance().getStringSet("new_file_notificationbar_setting");
        if (settings == null) {
            notificationBarSwitches.put(1, true);
            notificationBarSwitches.put(2, true);
            notificationBarSwitches.put(3, true);
            notificationBarSwitches.put(4, true);
            notificationBarSwitches.put(5, true);
            notificationBarSwitches.put(6, true);
        } else {
            notificationBarSwitches.put(1, settings.contains(keys[0]));
            notificationBarSwitches.put(2, settings.contains(keys[2]));
            notificationBarSwitches.put(3, settings.contains(keys[1]));
            notificationBarSwitches.put(4, settings.contains(keys[4]));
            notificationBarSwitches.put(5, settings.contains(keys[5]));
            notificationBarSwitches.put(6, settings.contains(keys[3]));
        }
        AppLog.e("NewFileNotify", "image: " + notificationBarSwitches.get(1) +
                ", audio: " + notificationBarSwitches.get(2) +
                ", video: " + notificationBarSwitches.get(3) +
                ", text: " + notificationBarSwitches.get(4) +
                ", zip: " + notificationBarSwitches.get(5) +
                ", apk: " + notificationBarSwitches.get(6));
    }

    public boolean isTimeToRemind() {
        return DateUtil.isWithinPeriod(1209600000L);
    }

    /**
     * Writes the stored setting, marks it as chosen by the user and resets the interval to 0
     * before updating the flag. When enabling, resetAndEnableFloat repeats these steps and
     * notifies the listener, so a second refresh is posted.
     */
    public void enableFloat(boolean enable) {
        FeatureSettings.getInstance().setNewFileFloatEnabled(enable);
        FeatureSettings.getInstance().markNewFileNotifySetByUser();
        getInstance().setIntervalHours(0);
        getInstance().setFloatOpened(enable);
        if (enable) {
            resetAndEnableFloat();
        }
    }

    /**
     * Marks both user-choice flags; the listener is notified only when enabling.
     */
    public void enableNotification(boolean enable) {
        FeatureSettings.getInstance().setNewFileNotificationEnabled(enable);
        FeatureSettings.getInstance().markNewFileNotifySetByUser();
        FeatureSettings.getInstance().markNotificationSetByUser();
        getInstance().setNotificationOpened(enable);

        if (enable) notifyListener();
    }


    /**
     * In limited mode the limited-mode guide setting must be on. After that, the manager must be
     * enabled, the stored float setting must be off and the user must not have set the new-file
     * option; the notification setting is not checked. Example: normal mode, enabled, float off
     * and not set by the user gives true.
     */
    public boolean canShowGuide() {
        if (FexApplication.getInstance().limitedMode) {
            if (AppSettings.getInstance().isLimitedModeGuideEnabled()) {
            } else {
                return false;
            }
        }
        if (!NewFileNotifyManager.getInstance().isEnabled()) return false;

        if (FeatureSettings.getInstance().isNewFileFloatEnabled()) return false;
        if (FeatureSettings.getInstance().isNewFileNotifySetByUser()) return false;
        return true;
    }

    /**
     * Defaults from a guide are applied only while the user has not chosen a new-file setting.
     */
    public boolean shouldApplyDefaultSettings() {
        return !FeatureSettings.getInstance().isNewFileNotifySetByUser();
    }

    /**
     * Whether a new file may be shown while the screen is off: only camera shots and screenshots,
     * which the user has just taken.
     */
    public static boolean allowWhenScreenOff(FileEntity file) {
        return file != null && isCameraFile(file);
    }

    /**
     * This marks the setting as chosen by the user, so canShowGuide returns false afterwards.
     */
    public void resetAndEnableFloat() {
        FeatureSettings.getInstance().markNewFileNotifySetByUser();
        FeatureSettings.getInstance().setNewFileFloatEnabled(true);
        getInstance().setIntervalHours(0);
        getInstance().setFloatOpened(true);
        notifyListener();
    }

    /**
     * Synchronized so listener callbacks from concurrent callers do not overlap.
     */
    public synchronized void notifyListener() {
        if (listener != null) listener.onUpdate();
    }

    /**
     * Example: float on, notification off and not set by the user sends "newfile_float_opened"
     * with eventValue "cms" and openType "1". With both off and not set by the user,
     * "newfile_float_not_opened" reports "success" or "fail" from the stored cms flag and sends no
     * openType.
     */
    private void reportFloatStat() {
        boolean isFloatOpen = FeatureSettings.getInstance().isNewFileFloatEnabled();
        boolean isNotificationOpen = FeatureSettings.getInstance().isNewFileNotificationEnabled();
        boolean isFileNotifySettingOpen = FeatureSettings.getInstance().isNewFileNotifySetByUser();
        String eventName;
        String eventValue;
        final String type;
        if (!isFloatOpen && !isNotificationOpen) {
            eventName = "newfile_float_not_opened";
            type = null;
            if (isFileNotifySettingOpen) {
                eventValue = "setting";
            } else {
                if (FeatureSettings.getInstance().getBoolean("key_new_file_notify_cms_get_success", false)) {
                    eventValue = "success";
                } else {
                    eventValue = "fail";
                }
            }
        } else {
            eventName = "newfile_float_opened";
            if (isFileNotifySettingOpen) {
                eventValue = "setting";
            } else {
                eventValue = "cms";
            }
            // 2: float and notification, 1: float only, 0: notification only
            if (isFloatOpen && isNotificationOpen) {
                type = "2";
            } else if (isFloatOpen) {
                type = "1";
            } else {
                type = "0";
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("eventValue", eventValue);
            if (!TextUtils.isEmpty(type)) {
                object.put("openType", type);
            }
            EventReporter.getInstance().reportEvent(eventName, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportSplashAdOpen() {

        if (FeatureSettings.getInstance().getSplashAdType() == 1) {
            try {
                JSONObject object = new JSONObject();
                object.put("eventValue", "splash_ad_open");
                EventReporter.getInstance().reportEvent("splash_ad_open", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs splash type 1 and a non-empty channel; a channel other than the two checked here sends
     * nothing.
     */
    private void reportSplashAdChannel() {
        int type = FeatureSettings.getInstance().getSplashAdType();
        String channel = FeatureSettings.getInstance().getString("splash_ad_channel", "");
        if (type == 1 && !TextUtils.isEmpty(channel)) {

            if ("ogury".equals(channel)) {
                EventReporter.getInstance().reportSimpleEvent("splash_ad_open_og");
            } else if ("duad".equals(channel)) {
                EventReporter.getInstance().reportSimpleEvent("splash_ad_open_du");
            }
        }
    }

    /**
     * Collected on the thread pool rather than the calling thread; any exception is printed and
     * the event is dropped.
     */
    private void reportDeviceInfo() {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = FexApplication.getInstance();
                    double inches = DeviceUtils.getScreenInches(context);
                    boolean tablet = DeviceUtils.isTablet(inches);
                    boolean isRealTv = StringUtils.isOnRealAndroidTv();
                    boolean isOnTv = StringUtils.isOnTv();
                    boolean hasPlaystore = AppInfoUtils.isAppInstalled("com.android.vending");
                    boolean hasFacebook = AppInfoUtils.isAppInstalled("com.facebook.katana");
                    boolean isMonitor = StringUtils.isMonitor(context);
                    JSONObject object = new JSONObject();
                    object.put("isTablet", tablet ? 1 : 0);
                    object.put("inches", inches);
                    object.put("isOnRealAndroidTv", isRealTv);
                    object.put("isOnTv", isOnTv);
                    object.put("hasGooglePlay", hasPlaystore);
                    object.put("hasFaceBook", hasFacebook);
                    object.put("isMonitor", isMonitor);
                    EventReporter.getInstance().reportInfoEvent("device_screen_info", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface UpdateListener {
        void onUpdate();
    }
}
