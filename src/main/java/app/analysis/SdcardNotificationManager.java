/*
 * Keeps one ongoing notification that shows the usage of up to two local storages and a count of
 * recent files. refresh starts updateStorages, which collects storage data on a ThreadPools
 * worker. If anything changed, it queries the file count and posts showStorages, which builds
 * SdcardNotificationViews and notifies under the id layoutId. The last drawn percent and storage
 * count, the log count and the updating flag are shared between the caller and the worker. reset
 * cancels the notification and zeroes that state, so the next refresh always redraws.
 */
package app.analysis;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.notification.ProgressNotification;
import com.pelvorix.android.ui.topclassify.ClassifyStatsLoader;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.impl.usb.UsbStorageManager;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdcardNotificationManager {

    /**
     * Created on the first call to getInstance; the constructor is private.
     */
    private static SdcardNotificationManager instance;

    private Context context;
    private ProgressNotification notification;
    private NotificationManagerCompat compat;

    /**
     * Used as the notification id in both notify and cancel, so the two calls must keep passing
     * the same value.
     */
    private final int layoutId = R.layout.sdcard_notification_ics;
    /**
     * A usage above 0 and at most 0.01 percent is shown as the text "0.01" instead of being
     * formatted.
     */
    private final float threshold = 0.01f;

    /**
     * 0 means nothing has been drawn yet, and it forces the next update to redraw.
     */
    private int lastPercent;
    private int lastCount;
    private int logCount;

    public static SdcardNotificationManager getInstance() {
        if (null == instance) {
            synchronized (SdcardNotificationManager.class) {
                if (null == instance) {
                    instance = new SdcardNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * BaseNotificationViews.pendingIntentForAnalysis uses this as the action of the analysis
     * button's intent.
     */
    public static String analysisAction = "com.pelvorix.sdcard.notification.analysis";

    public static String mainAction = "com.pelvorix.sdcard.notification.main";

    /**
     * 101 icons for 0 to 100 percent, indexed directly by the clamped percent in showStorages.
     */
    private final int[] statusIcons = { R.drawable.sdcard_notification_status_0,
            R.drawable.sdcard_notification_status_1, R.drawable.sdcard_notification_status_2,
            R.drawable.sdcard_notification_status_3, R.drawable.sdcard_notification_status_4,
            R.drawable.sdcard_notification_status_5, R.drawable.sdcard_notification_status_6,
            R.drawable.sdcard_notification_status_7, R.drawable.sdcard_notification_status_8,
            R.drawable.sdcard_notification_status_9, R.drawable.sdcard_notification_status_10,
            R.drawable.sdcard_notification_status_11, R.drawable.sdcard_notification_status_12,
            R.drawable.sdcard_notification_status_13, R.drawable.sdcard_notification_status_14,
            R.drawable.sdcard_notification_status_15, R.drawable.sdcard_notification_status_16,
            R.drawable.sdcard_notification_status_17, R.drawable.sdcard_notification_status_18,
            R.drawable.sdcard_notification_status_19, R.drawable.sdcard_notification_status_20,
            R.drawable.sdcard_notification_status_21, R.drawable.sdcard_notification_status_22,
            R.drawable.sdcard_notification_status_23, R.drawable.sdcard_notification_status_24,
            R.drawable.sdcard_notification_status_25, R.drawable.sdcard_notification_status_26,
            R.drawable.sdcard_notification_status_27, R.drawable.sdcard_notification_status_28,
            R.drawable.sdcard_notification_status_29, R.drawable.sdcard_notification_status_30,
            R.drawable.sdcard_notification_status_31, R.drawable.sdcard_notification_status_32,
            R.drawable.sdcard_notification_status_33, R.drawable.sdcard_notification_status_34,
            R.drawable.sdcard_notification_status_35, R.drawable.sdcard_notification_status_36,
            R.drawable.sdcard_notification_status_37, R.drawable.sdcard_notification_status_38,
            R.drawable.sdcard_notification_status_39, R.drawable.sdcard_notification_status_40,
            R.drawable.sdcard_notification_status_41, R.drawable.sdcard_notification_status_42,
            R.drawable.sdcard_notification_status_43, R.drawable.sdcard_notification_status_44,
            R.drawable.sdcard_notification_status_45, R.drawable.sdcard_notification_status_46,
            R.drawable.sdcard_notification_status_47, R.drawable.sdcard_notification_status_48,
            R.drawable.sdcard_notification_status_49, R.drawable.sdcard_notification_status_50,
            R.drawable.sdcard_notification_status_51, R.drawable.sdcard_notification_status_52,
            R.drawable.sdcard_notification_status_53, R.drawable.sdcard_notification_status_54,
            R.drawable.sdcard_notification_status_55, R.drawable.sdcard_notification_status_56,
            R.drawable.sdcard_notification_status_57, R.drawable.sdcard_notification_status_58,
            R.drawable.sdcard_notification_status_59, R.drawable.sdcard_notification_status_60,
            R.drawable.sdcard_notification_status_61, R.drawable.sdcard_notification_status_62,
            R.drawable.sdcard_notification_status_63, R.drawable.sdcard_notification_status_64,
            R.drawable.sdcard_notification_status_65, R.drawable.sdcard_notification_status_66,
            R.drawable.sdcard_notification_status_67, R.drawable.sdcard_notification_status_68,
            R.drawable.sdcard_notification_status_69, R.drawable.sdcard_notification_status_70,
            R.drawable.sdcard_notification_status_71, R.drawable.sdcard_notification_status_72,
            R.drawable.sdcard_notification_status_73, R.drawable.sdcard_notification_status_74,
            R.drawable.sdcard_notification_status_75, R.drawable.sdcard_notification_status_76,
            R.drawable.sdcard_notification_status_77, R.drawable.sdcard_notification_status_78,
            R.drawable.sdcard_notification_status_79, R.drawable.sdcard_notification_status_80,
            R.drawable.sdcard_notification_status_81, R.drawable.sdcard_notification_status_82,
            R.drawable.sdcard_notification_status_83, R.drawable.sdcard_notification_status_84,
            R.drawable.sdcard_notification_status_85, R.drawable.sdcard_notification_status_86,
            R.drawable.sdcard_notification_status_87, R.drawable.sdcard_notification_status_88,
            R.drawable.sdcard_notification_status_89, R.drawable.sdcard_notification_status_90,
            R.drawable.sdcard_notification_status_91, R.drawable.sdcard_notification_status_92,
            R.drawable.sdcard_notification_status_93, R.drawable.sdcard_notification_status_94,
            R.drawable.sdcard_notification_status_95, R.drawable.sdcard_notification_status_96,
            R.drawable.sdcard_notification_status_97, R.drawable.sdcard_notification_status_98,
            R.drawable.sdcard_notification_status_99, R.drawable.sdcard_notification_status_100 };

    /**
     * Starts from the zero state that reset also restores, then uses the application context.
     */
    private SdcardNotificationManager() {
        lastPercent = 0;
        lastCount = 0;
        logCount = 0;
        initContext(FexApplication.getInstance());
    }

    /**
     * compat is created only once; later calls only replace context. If the context is null,
     * compat stays null and notify and cancel become no-ops.
     */
    private void initContext(Context con) {
        context = con;
        if (null != context && null == compat) {
            compat = NotificationManagerCompat.from(context);
        }
    }

    private void cancelNotification() {
        if (null != compat) {
            compat.cancel(layoutId);
        }
    }

    /**
     * The builder is configured once and then reused. Only the small icon and the content view
     * change between calls. Notifying with the same id replaces the shown notification. The show
     * event is logged only when the notify call was made.
     */
    private void showNotification(int iconId, RemoteViews views) {
        if (null == notification) {
            notification = new ProgressNotification(context, false, true);
            notification.setPriority(1);
            notification.setOngoing(true);
            notification.setAutoCancel(false);
            notification.setSmallIcon(R.drawable.image_nt_sd_0);
        }
        notification.setSmallIcon(iconId);
        notification.setCustomContentView(views);
        Notification nt = notification.build();
        if (null != compat) {
            compat.notify(layoutId, nt);
            EventReporter.getInstance().logEventValue("sdnoti_show", "show");
        }
    }

    /**
     * Dropping the builder makes the next showNotification configure a new one. Zeroing
     * lastPercent and lastCount makes the next update skip its no-change check.
     */
    public void reset() {
        cancelNotification();
        this.notification = null;
        this.lastPercent = 0;
        this.lastCount = 0;
        this.logCount = 0;
    }

    /**
     * used = (sizes[0] − sizes[1]) × sizes[2] and total = sizes[0] × sizes[2]. For example, {1000,
     * 250, 4096} gives 3,072,000 used bytes of 4,096,000, which is 3000 of 4000 KB, 75 percent and
     * the text "75".
     */
    private void addStorage(List<StorageInfo> storages, String path, boolean isDefault) {
        StorageInfo info = new StorageInfo();
        info.primary = isDefault;
        info.path = path;
        String name = AppConfig.getStorageLabel(path);
        if (TextUtils.isEmpty(name) && PathUtils.isUsbPath(path) && UsbStorageManager.getDevice(path) != null) {
            name = UsbStorageManager.getDevice(path).getLabel();
        }

        info.name = name;
        long[] sizes = FormatUtils.getStorageBlocks(path);
        long used = (sizes[0] - sizes[1]) * sizes[2];
        long total = sizes[0] * sizes[2];
        info.usedBytes = used;
        info.totalBytes = total;
        info.usedText = FormatUtils.formatSize(used);
        info.totalText = FormatUtils.formatSize(total);
        int usedKb = 0;
        int totalKb = 0;
        // A negative total skips the division by 1024, so the byte values are cast to int as they
        // are.
        if (total >= 0) {
            usedKb = (int) (used / 1024);
            totalKb = (int) (total / 1024);
        } else {
            usedKb = (int) used;
            totalKb = (int) total;
        }
        info.usedKb = usedKb;
        info.totalKb = totalKb;

        float percent = 100.0f;
        // With usedKb at or below 0 the percent is 0 and no division happens. With usedKb above 0
        // and totalKb at 0, the division gives Infinity, which the clamp below turns into 100.
        if (info.usedKb <= 0) {
            percent = 0f;
        } else {
            percent = (info.usedKb * 1.0f) / info.totalKb * 100f;
        }

        if (percent < 0) {
            percent = 0f;
        } else if (percent > 100f) {
            percent = 100f;
        }
        info.percent = Math.round(percent);
        DecimalFormat df = new DecimalFormat("#.##%");
        StringBuffer txt = new StringBuffer();
        // Above 10 the text is the rounded number with no percent sign. From 0.01 up to 10 it uses
        // the "#.##%" pattern, so 5.5 becomes "5.5%".
        if (percent > 0 && percent <= threshold) {
            txt.append(threshold);
        } else {
            txt.append(percent > 10 ? Math.round(percent) : df.format(percent / 100f));
        }
        info.percentText = txt.toString();
        storages.add(info);
    }

    /**
     * The default SD path is always added first, marked primary, so index 0 is always that path.
     * At most one more path is added: a local path that is not a USB mount and is not already in
     * checkList, which holds the default path too.
     */
    private List<StorageInfo> collectStorages() {
        List<StorageInfo> storages = new ArrayList<StorageInfo>();
        List<String> checkList = new ArrayList<String>();
        String defaultSd = AppContext.getDefaultSdPath();
        checkList.add(defaultSd);
        addStorage(storages, defaultSd, true);
        final int maxStorages = 2;
        for (String sd : PathUtils.getStoragePaths()) {
            if (maxStorages > checkList.size()
                    && PathUtils.isLocalPath(sd) && !checkList.contains(sd)) {
                if (PathUtils.isUsbMountPath(sd)) {
                    continue;
                }
                checkList.add(sd);
                addStorage(storages, sd, false);
            }
        }

        return storages;
    }

    public void refresh() {
        updateStorages();
    }

    /**
     * Guards against overlapping updates. A refresh that arrives while one is running is dropped,
     * not queued.
     */
    private boolean updating = false;

    private synchronized void updateStorages() {
        if (updating) {
            return;
        }
        updating = true;
        // Collecting storage data and querying counts happen on a pool thread instead of the
        // calling thread.
        ThreadPools.execute(new Runnable() {
            public void run() {
                final List<StorageInfo> storages = collectStorages();
                // Both sides of the check are ints, so a difference below 1 means the rounded
                // percent is exactly equal. A storage at 0 percent never passes the check because
                // lastPercent stays 0.
                StorageInfo sd1 = storages.get(0);
                // nothing to redraw when the usage and the storage count are unchanged
                if (lastPercent != 0 && Math.abs(sd1.percent - lastPercent) < 1 && lastCount != 0
                        && lastCount == storages.size()) {
                    // The flag has to be cleared on this early return as well; otherwise every
                    // later refresh would be ignored.
                    updating = false;
                    return;
                }
                lastPercent = sd1.percent;
                Map<Integer, Long> timeMap = new HashMap<Integer, Long>();
                // The same key, 20165, is used to put the since-time into the query and to read
                // the count back; if the entry is missing, count stays 0.
                long timething = ClassifyStatsLoader.getSinceTime(1);
                timeMap.put(20165, timething);
                Map<Integer, Integer> countMap = FileIndexManager.getInstance().queryCounts(timeMap,
                        AppSettings.getInstance().getQueryFlag());
                int count = 0;
                if (countMap.get(20165) != null) {
                    count = countMap.get(20165);
                }
                logCount = count;
                // Copied into a final local for the posted runnable, so a later update that
                // changes lastPercent cannot alter this draw.
                final int percent = lastPercent;
                lastCount = storages.size();
                // updating is cleared only inside the posted runnable, so it stays true until this
                // draw has run.
                StringUtils.post(new Runnable() {
                    public void run() {
                        showStorages(storages, percent);
                        updating = false;
                    }
                });
            }
        });
    }

    /**
     * An empty list returns without notifying; the caller still clears updating afterwards.
     */
    private void showStorages(List<StorageInfo> storages, int percent) {
        if (null == storages || storages.isEmpty()) {
            return;
        }
        initContext(FexApplication.getInstance());
        // The constructor binds the storages. The log count is applied afterwards from the value
        // the worker stored.
        SdcardNotificationViews views = new SdcardNotificationViews(context, storages);
        views.setLogCount(logCount);
        // Clamping keeps the statusIcons index within 0 to 100.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        showNotification(statusIcons[percent], views.views);
    }

    public void refreshIfEnabled() {
        if (isEnabled()) {
            refresh();
        }
    }

    /**
     * The event value tells a manual enable apart from one made through the cms path.
     */
    public void onManualEnable() {
        refresh();
        EventReporter.getInstance().logEventValue("sdnoti_on", "man");
    }

    public void onDisable() {
        reset();
        EventReporter.getInstance().logEventValue("sdnoti_off", "set");
    }

    public void onCmsEnable() {
        refresh();
        EventReporter.getInstance().logEventValue("sdnoti_on", "cms");
    }

    /**
     * Clears any notification left over and does not redraw; a later refresh does that.
     */
    public void onAppStart() {
        reset();
    }

    public boolean isEnabled() {
        return ResidentToolbarPrefs.isEnabled();
    }

    /**
     * Counts a settings click only when "category_from" equals the value set by
     * pendingIntentForSettings. A null intent or a missing extra is ignored.
     */
    public static void logIntentClick(Intent intent) {
        if (null != intent) {
            String from = intent.getStringExtra("category_from");
            if (!TextUtils.isEmpty(from) && from.equals("sd_notification")) {
                EventReporter.getInstance().logEventValue("sdnoti_set_click", "click");
            }
        }
    }
}
