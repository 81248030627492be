/*
 * Shows one status-bar notification about a newly found file, choosing layout, icon, title and
 * subtitle from a stored style string, the file's type and the free space on its storage.
 * requestShow filters each item, then either shows it at once or parks the latest item in
 * pendingItem and mPendingCount. A parked item is shown when the screen turns on, or when
 * hideRunnable fires showIntervalMs after the last show. Showing runs showLater, then a 10 ms
 * main-thread task that may load a thumbnail, then showWithBitmap. showWithBitmap rebuilds the
 * builder and RemoteViews and waits for resolveSubtitle, sometimes after an async size scan,
 * before postNotification. Clicks and dismissals return as broadcasts handled by a lazily
 * registered receiver that matches the notification id.
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.biz.cards.cardfactory.CardRepository;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.AcceptAllFilter;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Lazily created singleton; it holds the single current builder and a pending queue of depth one.
 */
public class NewFileNotifier {
    private static NewFileNotifier instance;
    /**
     * Broadcast actions set as the delete and content intents; registerClickReceiver listens for
     * exactly these two and compares the extra under notificationIdKey with the current builder's
     * id.
     */
    private final String cancelAction = "com.pelvorix.android.pop.newfile.notification.cancelordel.action";
    private final String clickAction = "com.pelvorix.android.pop.newfile.notification.click.action";
    private final String notificationIdKey = "notification_id";
    private FexApplication application;
    private RemoteViews remoteViews;
    /**
     * Layout style code. "01" is the default layout and the only style that skips thumbnails and
     * the new icon set. setStyle persists it and the constructor restores it.
     */
    private String style = "01";
    //大于1mb的文件才显示
    private double sizeThresholdKb = 1024;

    /**
     * Sent to the splash activity as "input" in the click bundle.
     */
    public static String source = "notificationbar";
    /**
     * 图片
     */
    private final int typePicture = 1;
    /**
     * 音频
     */
    private final int typeAudio = 2;
    /**
     * 视频
     */
    private final int typeVideo = 3;
    /**
     * 文档
     */
    private final int typeDocument = 4;
    /**
     * 压缩
     */
    private final int typeArchive = 5;
    /**
     * 应用
     */
    private final int typeApp = 6;

    /**
     * 其它
     */
    private final int typeOther = 7;
    /**
     * Five minutes, or 300,000 ms. It is both the throttle window checked by isWithinShowInterval
     * and the delay before hideRunnable replays a parked item.
     */
    private long showIntervalMs = 5 * 60 * 1000;
    /**
     * Free-space thresholds in percent for resolveSubtitle. Below firstPercent the low-space text
     * is used; up to secondPercent, the fill estimate; above it, the source-app text.
     */
    private int firstPercent = 10;
    private int secondPercent = 30;

    /**
     * Persistent key for the last show time, so the throttle window carries across process
     * restarts.
     */
    private final String showTimeKey = "SP_KEY_NOTIFICATION_SHOW_TIME";
    /**
     * Holds the latest app-data size scan started by resolveAppSubtitle.
     */
    private SizeScanTask fileList;

    private NewFileNotifier() {
        application = FexApplication.getInstance();
        FeatureSettings featureSettings = FeatureSettings.getInstance();
        style = featureSettings.getString("key_new_file_notificationbar_style", style);
        firstPercent = featureSettings.getInt("key_new_file_notificationbar_percent_first", 10);
        secondPercent = featureSettings.getInt("key_new_file_notificationbar_percent_second", 30);
        // Registered once here, so a later screen-on can flush a parked item.
        registerScreenReceiver();
    }

    public static NewFileNotifier getInstance() {
        // Double-checked lazy creation under the class lock.
        if (instance == null) {
            synchronized (NewFileNotifier.class) {
                if (instance == null) {
                    instance = new NewFileNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point for each detected file. Real-time items bypass both the size filter and the
     * throttle. Example: a non-real-time item arriving 120,000 ms after the last show, while a
     * notification is still reported as shown, is parked. hideRunnable or a screen-on event shows
     * it later.
     */
    public void requestShow(final FileEntity item, boolean realTime) {
        if (!shouldShow(item, realTime)) {
            return;
        }
        // With no builder yet, or none reported as shown, there is nothing to throttle against.
        if (mNotificationBuilder == null || !mNotificationBuilder.isShown()) {
            //通知栏没有弹出过,直接显示
            showLater(item);
        } else {
            //已经弹出过时
            if (realTime) {
                mPendingCount = 0;
                showLater(item);
            } else {
                //不是实时的,根据时间间隔来显示
                if (isWithinShowInterval()) {
                    //是否在时间间隔内
                    //是的,不显示,存入队列
                    pendingItem = item;
                    mPendingCount++;
                } else {
                    //不是的,直接显示
                    mPendingCount = 0;
                    showLater(item);
                }
            }
        }
    }

    public void setFirstPercent(int firstPercent) {
        this.firstPercent = firstPercent;
        FeatureSettings.getInstance().putInt("key_new_file_notificationbar_percent_first", firstPercent);
    }

    public void setSecondPercent(int secondPercent) {
        this.secondPercent = secondPercent;
        FeatureSettings.getInstance().putInt("key_new_file_notificationbar_percent_second", secondPercent);
    }

    /**
     * 延时显示
     */
    private void showLater(final FileEntity item) {
        // With the screen off, the item is parked unless the manager allows it; a screen-on
        // broadcast or hideRunnable replays it.
        if (!isScreenOn() && !NewFileNotifyManager.allowWhenScreenOff(item)) {
            this.pendingItem = item;
            mPendingCount++;
            return;
        }
        // The fallback timer is re-armed and the show time recorded, then any still-queued
        // thumbnail task from an earlier call is removed. This way only the latest item reaches
        // showWithBitmap through this path.
        scheduleHide();
        recordShowTime();
        cancelHide();
        thumbnailRunnable = new Runnable() {
            @Override
            public void run() {
                // Thumbnails are loaded only for image items (type 1) in non-default styles; every
                // other case goes straight to the type icon.
                if (isNotDefaultStyle(style) && item.getType() == 1) {
                    Context context = FexApplication.getInstance().getApplicationContext();
                    String path = item.getPath();
                    ImageView imageView = new ImageView(context);
                    // A 45 dp square target; dpToPx rounds it, as shown there.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)dpToPx(45), (int)dpToPx(45));
                    imageView.setLayoutParams(lp);
                    // The notification is built only when the loader calls back; if it never does,
                    // nothing is shown for this item.
                    ThumbnailLoader.load(path, imageView, new ImageLoadListener() {
                        @Override
                        public void onImageLoaded(String path, View view, Bitmap bitmap) {
                            showWithBitmap(item, bitmap);
                        }
                    });
                } else {
                    showWithBitmap(item, null);
                }
            }
        };
        // The 10 ms delay runs the work on the main thread and leaves a window in which a newer
        // showLater can remove it through cancelHide.
        StringUtils.getMainHandler().postDelayed(thumbnailRunnable, 10);
    }

    private boolean isScreenOn() {
        final PowerManager pm = (PowerManager)FexApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
        return pm.isScreenOn();
    }

    private ScreenReceiver mScreenReceiver;
    private Runnable thumbnailRunnable;

    // 注册广播监听屏幕灭屏广播
    private void registerScreenReceiver() {
        if (mScreenReceiver == null) {
            mScreenReceiver = new ScreenReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON); // 开屏
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF); // 锁屏
            intentFilter.addAction(Intent.ACTION_USER_PRESENT); // 解锁
            FexApplication.getInstance().registerReceiver(mScreenReceiver, intentFilter);
        }
    }

    /**
     * 屏幕锁定广播监听
     */
    private class ScreenReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Only SCREEN_ON acts here; SCREEN_OFF and USER_PRESENT are delivered but ignored.
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                //开屏，若屏幕上有待发送的通知，则发送出去显示
                showPending();
            }
        }
    }

    /**
     * Shared by the screen-on receiver and hideRunnable. The count is reset first, so a second
     * trigger does nothing. The parked item then goes back through showLater, which parks it again
     * if the screen is still off.
     */
    private void showPending() {
        if (mPendingCount > 0) {
            mPendingCount = 0;
            if (pendingItem != null) {
                showLater(pendingItem);
            }
        }
    }

    /**
     * Adding 0.5 makes the caller's int cast round to nearest. 45 dp at density 2.0 gives 90.5,
     * cast to 90; at density 1.5 it gives 68.0, cast to 68.
     */
    public float dpToPx(float dp) {
        float px = dp * application.getResources().getDisplayMetrics().density + 0.5f;
        return px;
    }

    /**
     * A null or empty style is ignored and the current one kept; a new style takes effect at the
     * next buildNotification.
     */
    public void setStyle(String style) {
        if (!TextUtils.isEmpty(style)) {
            this.style = style;
            FeatureSettings.getInstance().putString("key_new_file_notificationbar_style", this.style);
        }
    }

    /**
     * The filter is on when the stored notification-bar set contains "1MB"; no stored set means
     * off.
     */
    private boolean isSizeFilterOn() {
        Set<String> noticeEntry = FeatureSettings.getInstance().getStringSet("new_file_notificationbar_setting");
        if (noticeEntry == null) {
            return false;
        } else {
            return noticeEntry.contains("1MB");
        }
    }

    /**
     * Null and zero-size items are rejected. Rejecting size 0 also keeps estimateItemCount from
     * dividing by zero later.
     */
    private boolean shouldShow(FileEntity item, boolean realTime) {
        if (item == null) {
            return false;
        }
        if (item.getSize() == 0) {
            return false;
        }

        boolean shouldShow = false;
        if (realTime) {
            shouldShow = true;
        } else {
            if (isSizeFilterOn()) {
                // Example: a getSize() of 2,097,152 gives 2048, above 1024, so it shows; 524,288
                // gives 512 and is dropped.
                if (item.getSize() / 1024 > sizeThresholdKb) {
                    shouldShow = true;
                } else {
                    shouldShow = false;
                }
            } else {
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    /**
     * 是否在显示时间间隔内
     */
    private boolean isWithinShowInterval() {
        long lastShowTime = FeatureSettings.getInstance().getLong(showTimeKey, Long.valueOf(-1));
        boolean ret = true;
        //如果本地没有存储过时间
        long currentTime = System.currentTimeMillis();
        if (lastShowTime == -1) {
            //无存储时间
            ret = true;
        } else {
            //有存储时间,判断是否在间隔内
            long deltaTime = currentTime - lastShowTime;
            if (deltaTime <= showIntervalMs) {
                //在间隔内,不显示
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 记录本次显示时间
     */
    private void recordShowTime() {
        // Called from showLater before any content is built, so the window starts even if this
        // notification is never posted.
        long currentTime = System.currentTimeMillis();
        FeatureSettings.getInstance().putLong(showTimeKey, currentTime);
    }

    private FileNotification mNotificationBuilder;
    private Handler mainHandler = StringUtils.getMainHandler();
    /**
     * Runs showPending showIntervalMs after the latest showLater, so a parked item is shown once
     * the throttle window closes.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showPending();
        }
    };
    private FileEntity pendingItem;
    private int mPendingCount = 0;

    /**
     * type is the subtitle code from resolveSubtitle, sent as "text". The click extras carry
     * everything the click receiver later logs, because the receiver cannot see this item.
     */
    private void postNotification(FileEntity item, int type) {
        int id = mNotificationBuilder.getId();
        // 点击Intent
        Intent clickIntent = createActionIntent(clickAction);
        clickIntent.putExtra(notificationIdKey, id);
        clickIntent.putExtra("style", style);
        clickIntent.putExtra("type", getTypeCode(item));
        clickIntent.putExtra("text", type);
        clickIntent.putExtra("path", item.getPath());
        mNotificationBuilder.setContentIntent(clickIntent, false);
        // The receiver is registered on the first post, so clicks and dismissals are handled only
        // after a notification has been shown.
        registerClickReceiver();

        mNotificationBuilder.setCustomContentView(remoteViews);
        mNotificationBuilder.show();
        // With pendingItem cleared, a later showPending whose count is still above zero shows
        // nothing.
        pendingItem = null;
        EventReporter.getInstance().finishEvent("act5");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventValue", "show");
            jsonObject.put("style", style);
            jsonObject.put("type", getTypeCode(item));
            jsonObject.put("text", type);
            EventReporter.getInstance().logEventDirect("newfile_noti_show", jsonObject);
            AppLog.logError("notificationreport", "show style:" + style + " type:" + getTypeCode(item) + " text:" + type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-letter report code: 1 gives i, 2 gives m, 3 gives v, 5 gives c, 6 gives a; 4, 7 and any
     * other type give d.
     */
    private String getTypeCode(FileEntity item) {
        String ret = "";
        switch (item.getType()) {
            case 1:
                ret = "i";
                break;
            case 2:
                ret = "m";
                break;
            case 3:
                ret = "v";
                break;
            case 5:
                ret = "c";
                break;
            case 6:
                ret = "a";
                break;
            default:
                ret = "d";
                break;
        }
        return ret;
    }

    private BroadcastReceiver clickReceiver;

    /**
     * Created and registered once; a registration failure is only printed, and the field stays
     * set.
     */
    private void registerClickReceiver() {
        if (clickReceiver == null) {
            clickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    // A broadcast from an older notification carries a different id and leaves the
                    // current one alone; a missing extra reads as -1.
                    int id = intent.getIntExtra(notificationIdKey, -1);

                    if (action.equals(cancelAction)) {
                        if (mNotificationBuilder != null && !mNotificationBuilder.isCancelled()
                                && mNotificationBuilder.getId() == id) {
                            mNotificationBuilder.cancel();
                        }
                    } else if (action.equals(clickAction)) {
                        if (mNotificationBuilder != null && !mNotificationBuilder.isCancelled()
                                && mNotificationBuilder.getId() == id) {
                            mNotificationBuilder.cancel();
                        }
                        // A click also removes the "lib_log" card key and opens the splash
                        // activity, whether or not the id matched.
                        CardRepository.getInstance().onKeyRemoved("lib_log");
                        context.startActivity(createClickIntent());
                        EventReporter.getInstance().finishEvent("act2");
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("eventValue", "click");
                            // style and type come back as the strings postNotification stored;
                            // text is the int subtitle code, or 0 if absent.
                            jsonObject.put("style", intent.getStringExtra("style"));
                            jsonObject.put("type", intent.getStringExtra("type"));
                            jsonObject.put("text", intent.getIntExtra("text", 0));
                            EventReporter.getInstance().logEventDirect("newfile_noti_click", jsonObject);
                            UsageReporter.getInstance().recordCounter("newfile_noti_click", intent.getStringExtra("type") + "/" + intent.getStringExtra("path"), true);
                            AppLog.logError("notificationreport", "click style:" + intent.getStringExtra("style") + " type:" + intent.getStringExtra("type") + " text:" + intent.getIntExtra("text", 0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(cancelAction);
            filter.addAction(clickAction);
            try {
                FexApplication.getInstance().registerReceiver(clickReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unknown style strings fall back to the default layout, the same one "01" uses.
     */
    private int getLayoutId() {
        int layoutId = R.layout.notification_new_file;
        switch (style) {
            case "01":
                layoutId = R.layout.notification_new_file;
                break;
            case "02":
                layoutId = R.layout.notification_new_file_02;
                break;
            case "03":
                layoutId = R.layout.notification_new_file_03;
                break;
            case "04":
                layoutId = R.layout.notification_new_file_04;
                break;
            case "05":
                layoutId = R.layout.notification_new_file_05;
                break;
            default:
                break;
        }
        return layoutId;
    }

    /**
     * 创建通知栏被删除时
     * fex本身点击时
     * 的广播
     *
     * @param action
     */
    private Intent createActionIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        return intent;
    }

    /**
     * The bundle asks the splash activity for the file-log action. NEW_TASK is required to start
     * an activity from a non-activity context such as this receiver's, and CLEAR_TOP clears
     * anything above an existing instance.
     */
    private Intent createClickIntent() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "show_file_log");
        bundle.putBoolean("showAd", true);
        bundle.putBoolean("showSetting", true);
        bundle.putString("input", source);
        Intent intent = new Intent(application, NewSplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_extra_bundle", bundle);
        return intent;
    }

    /**
     * Each call replaces mNotificationBuilder and remoteViews, which is how showWithBitmap's
     * callback detects a newer build. The delete intent carries this builder's id, so the receiver
     * cancels only the matching notification.
     */
    private void buildNotification() {
        mNotificationBuilder = new FileNotification(application, false, true);
        mNotificationBuilder.setAutoCancel(true);
        mNotificationBuilder.setSmallIcon(R.drawable.notification_eslogo);
        int notificationId = mNotificationBuilder.getId();
        // 删除通知栏的Intent
        Intent cancelIntent = createActionIntent(cancelAction);
        cancelIntent.putExtra(notificationIdKey, notificationId);
        mNotificationBuilder.setDeleteIntent(cancelIntent, false);
        mNotificationBuilder.setFlags(1);
        String title = application.getString(R.string.log_recent_file);
        mNotificationBuilder.setContentTitle(title);

        int layoutId = getLayoutId();
        remoteViews = new RemoteViews(application.getPackageName(), layoutId);
    }

    /**
     * 构建通知内容并显示
     *
     * @param item
     * @param bitmap
     */
    private void showWithBitmap(final FileEntity item, final Bitmap bitmap) {
        // Must run before the setters below, because they write into the remoteViews this call
        // creates.
        buildNotification();
        final FileNotification builder = mNotificationBuilder;
        setTexts(item, remoteViews);
        setIcon(item, remoteViews, bitmap);
        setTimeText(style, remoteViews);
        setActionText(style, remoteViews);
        // The notification is posted only from the callback. For app sources this happens later,
        // on the main thread once the SizeScanTask scan ends, and only if no newer item was built.
        resolveSubtitle(item, new TextCallback() {
            @Override
            public void onSubtitleReady(CharSequence text, int type) {
                if (builder != mNotificationBuilder) {
                    return;
                }
                // remoteViews is the field, and it still belongs to this builder because the
                // identity check above passed.
                setSubtitle(text, remoteViews);
                postNotification(item, type);
            }
        });
    }

    /**
     * icon设置
     *
     * @param item
     * @param remoteViews
     */
    private void setIcon(FileEntity item, RemoteViews remoteViews, Bitmap bitmap) {
        // Each type gets an icon from the new or the old set depending on style; types 4, 7 and
        // any unknown type share the document icon.
        int iconRes = R.drawable.library_image;
        boolean isNewUI = isNotDefaultStyle(style);
        switch (item.getType()) {
            case 1:
                iconRes = isNewUI ? R.drawable.icon_nt_img : R.drawable.library_image;
                break;
            case 2:
                iconRes = isNewUI ? R.drawable.icon_nt_music : R.drawable.library_musicplay;
                break;
            case 3:
                iconRes = isNewUI ? R.drawable.icon_nt_video : R.drawable.library_video;
                break;
            case 5:
                iconRes = isNewUI ? R.drawable.icon_nt_zip : R.drawable.library_compress;
                break;
            case 6:
                iconRes = isNewUI ? R.drawable.icon_nt_app : R.drawable.library_app;
                break;
            default:
                iconRes = isNewUI ? R.drawable.icon_nt_document : R.drawable.library_document;
                break;
        }

        // The loaded bitmap is used only for image items in non-default styles, and only while it
        // is not recycled; if convertBitmap throws, the unconverted bitmap is set.
        if (bitmap == null || bitmap.isRecycled() || 1 != item.getType() || !isNewUI) {
            remoteViews.setImageViewResource(R.id.notification_new_file_img_icon, iconRes);
        } else {
            try {
                bitmap = DensityUtils.convertBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            remoteViews.setImageViewBitmap(R.id.notification_new_file_img_icon, bitmap);
        }
    }

    /**
     * 文本设置
     *
     * @param item
     * @param remoteViews
     */
    private void setTexts(FileEntity item, RemoteViews remoteViews) {
        String title = getTitle(item);
        String size = FormatUtils.formatSize(item.getSize());
        remoteViews.setTextViewText(R.id.notification_new_file_title, title);
        remoteViews.setTextViewText(R.id.notification_new_file_size, size);
    }

    /**
     * 设置点击文字
     *
     * @param style
     * @param remoteViews
     */
    private void setActionText(String style, RemoteViews remoteViews) {
        // Only layouts 01 and 02 get the action button text.
        if ("01".equals(style) || "02".equals(style)) {
            remoteViews.setTextViewText(R.id.tv_action_view, application.getString(R.string.newfile_notificationbar_actionbtn_text));
        }
    }

    /**
     * 设置副标题
     *
     * @param text
     * @param remoteViews
     */
    private void setSubtitle(CharSequence text, RemoteViews remoteViews) {
        // Style 05 shows the touch-to-view text and ignores the computed subtitle;
        // postNotification still reports the subtitle code.
        if ("05".equals(style)) {
            remoteViews.setTextViewText(R.id.notification_new_file_subtitle, application.getString(R.string.touch_to_view));
        } else {
            remoteViews.setTextViewText(R.id.notification_new_file_subtitle, text);
        }
    }

    private void setTimeText(String style, RemoteViews remoteViews) {
        // Only style 04 writes a time: the current HOUR_OF_DAY and MINUTE joined by a colon.
        if ("04".equals(style)) {
            Calendar calendar = Calendar.getInstance();
            String text = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
            remoteViews.setTextViewText(R.id.tv_time, text);
        }

    }

    private boolean isNotDefaultStyle(String style) {
        return !("01".equals(style));
    }

    /**
     * Fills the title template with a category name taken by index from the new-file entries
     * array. Type 1 maps to index 0, 3 to 1, 2 to 2, 6 to 3, 4 to 4 and 5 to 5; any other type
     * keeps the generic files string.
     */
    private String getTitle(FileEntity item) {
        String ret = application.getString(R.string.notification_new_file_title);
        String type = application.getString(R.string.category_files);
        String[] types = application.getResources().getStringArray(R.array.preference_new_file_notify_entries);
        switch (item.getType()) {
            case 1:
                type = types[0];
                break;
            case 2:
                type = types[2];
                break;
            case 4:
                type = types[4];
                break;
            case 3:
                type = types[1];
                break;
            case 5:
                type = types[5];
                break;
            case 6:
                type = types[3];
                break;
            default:
                break;
        }
        return String.format(ret, type);
    }

    /**
     * Receives the subtitle and a numeric code telling which branch produced it; the code is
     * reported as "text".
     */
    public interface TextCallback {
        void onSubtitleReady(CharSequence text, int type);
    }

    /**
     * Codes: 2 for the apk text, 5 for low space, 1 for the photo fill estimate, 3 for video, 4
     * for audio, 7 for the display path and 6 for the source-app size. Every branch calls back
     * synchronously except the app-size one.
     */
    private void resolveSubtitle(final FileEntity item, TextCallback callback) {
        if (callback == null) {
            return;
        }

        if (item.getType() == 6) {
            String apkText = application.getString(R.string.notification_new_file_subtitle_apk);
            callback.onSubtitleReady(apkText, 2);
            return;
        }

        // Example with thresholds 10 and 30: 8% free gives the low-space text, 20% gives the fill
        // estimate by type, and 50% looks up the item's source as a package.
        int percent = getFreePercent(item.getPath());
        if (percent < firstPercent) {
            //剩余空间低于第一阈值
            String firstText = String.format(application.getString(R.string.notification_new_file_subtitle_first_percent), firstPercent);
            callback.onSubtitleReady(firstText, 5);
        } else if (percent <= secondPercent) {
            // count estimates how many more files of this size fit in the free space of the main
            // sdcard path. When it is not -1, the specific category name is used instead of the
            // generic files name.
            long count = estimateItemCount(item);
            if (isCameraPhoto(item)) {
                int typeRes = R.string.category_files;
                if (count != -1) {
                    typeRes = R.string.category_picture;
                }
                callback.onSubtitleReady(buildWillFullText(count, application.getString(typeRes)), 1);
            } else if (item.getType() == 6) {
                callback.onSubtitleReady(application.getString(R.string.notification_new_file_subtitle_apk), 2);
            } else if (item.getType() == 3) {
                int typeRes = R.string.category_files;
                if (count != -1) {
                    typeRes = R.string.category_movie;
                }
                callback.onSubtitleReady(buildWillFullText(count, application.getString(typeRes)), 3);
            } else if (item.getType() == 2) {
                int typeRes = R.string.category_files;
                if (count != -1) {
                    typeRes = R.string.category_music;
                }
                callback.onSubtitleReady(buildWillFullText(count, application.getString(typeRes)), 4);
            } else {
                callback.onSubtitleReady(getDisplayPath(item), 7);
            }
        } else {
            // getSource() is used as a package name here; if the lookup fails, the display path is
            // shown instead.
            PackageInfo packageInfo = getPackageInfo(item.getSource());
            if (packageInfo == null) {
                callback.onSubtitleReady(getDisplayPath(item), 7);
            } else {
                resolveAppSubtitle(item, packageInfo, callback);
            }
        }
    }

    /**
     * Checks the source string, not the file path. It returns true only for image items whose
     * source contains DCIM or SCREENSHOTS, compared in upper case.
     */
    private boolean isCameraPhoto(FileEntity item) {
        String path = item.getSource();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String pathUpper = path.toUpperCase();
        if (item.getType() != 1
                || (!pathUpper.contains("DCIM".toUpperCase()) && !pathUpper.contains("Screenshots".toUpperCase()))) {
            return false;
        }
        return true;
    }

    /**
     * The template's first placeholder is wrapped in a font tag, then filled with count; the
     * second placeholder gets type, and the result goes through Html.fromHtml. A template without
     * %1$s, or any format error, returns the template unformatted.
     */
    private CharSequence buildWillFullText(long count, String type) {
        String willFullText = application.getString(R.string.notification_new_file_subtitle_will_full);
        String appName = type;
        try {
            // 将第一个参数标红显示
            String key = "%1$s";
            int keyIndex = willFullText.indexOf(key);
            if (keyIndex != -1) {
                String willFullText1 = willFullText.substring(0, keyIndex);
                String willFullText2 = willFullText.substring(keyIndex + key.length());
                String descText = willFullText1 + "<font color='#ef5028'>" + key + "</font>" + willFullText2;
                descText = String.format(descText, count, appName);
                return Html.fromHtml(descText);
            } else {
                return willFullText;
            }
        } catch (Exception e) {
            return willFullText;
        }
    }

    /**
     * Fills the link-app template with the app name ("app" when empty), the file count and the
     * formatted byte total.
     */
    private String buildLinkAppText(String appName, int size, long textSize) {
        String willFullText = application.getString(R.string.notification_new_file_subtitle_link_app);
        if (TextUtils.isEmpty(appName)) {
            appName = "app";
        }
        return String.format(willFullText, appName, size, FormatUtils.formatSize(textSize));
    }

    /**
     * 解析app名字
     *
     * @param item
     * @param packageInfo
     * @param callback
     */
    private void resolveAppSubtitle(FileEntity item, PackageInfo packageInfo, final TextCallback callback) {
        final String appName = AppInfoUtils.getAppName(application.getPackageManager(), packageInfo.applicationInfo);
        VirtualFileEntry filter = new VirtualFileEntry();
        filter.setPath("appfolder://");
        AcceptAllFilter acceptAllFilter = new AcceptAllFilter();
        List<FileSystemEntry> appdatalist = new ArrayList<FileSystemEntry>();
        try {
            AppListLoader provider = new AppListLoader();
            List<FileSystemEntry> applist = provider.listFiles(filter, acceptAllFilter, null);
            if (applist != null) {
                for (FileSystemEntry fileEntry : applist) {
                    AppEntry appEntry = (AppEntry)fileEntry;
                    if (appEntry.appInfo.packageName.equals(packageInfo.packageName)) {
                        List<FileSystemEntry> appdatas = provider.listFiles(appEntry, acceptAllFilter, null);
                        appdatalist.addAll(appdatas);
                    }
                }
            }
        } catch (FileSystemException e) {
            e.printStackTrace();
        }
        // With no app data found, the path fallback answers synchronously.
        if (appdatalist.size() == 0) {
            callback.onSubtitleReady(getDisplayPath(item), 7);
            return;
        }
        // The scan result goes through the main handler, so the callback and postNotification run
        // on the main thread; a null summary yields an empty subtitle. A newer item does not stop
        // this task, but showWithBitmap's identity check drops the stale result.
        fileList = new SizeScanTask(appdatalist, FileSystemManager.getInstance(), true) {
            @Override
            public boolean performWork() {
                boolean success = super.performWork();
                if (callback != null) {
                    SizeScanTask.ScanNode appinfo = getSummary();
                    String text = "";
                    if (appinfo != null) {
                        text = buildLinkAppText(appName, appinfo.fileCount, appinfo.totalBytes);
                    }
                    final String subtitle = text;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSubtitleReady(subtitle, 6);
                        }
                    });

                }
                return success;
            }
        };
        fileList.start();

    }

    /**
     * Replaces the first sdcard root found in the path with /sdcard. Example: with a root of
     * /storage/emulated/0, /storage/emulated/0/Download/a.apk becomes /sdcard/Download/a.apk. A
     * null path is returned unchanged.
     */
    private String getDisplayPath(FileEntity item) {
        String path = item.getPath();
        String[] stanadardPaths = PathUtils.getSdcardPaths();
        for (String stanadardPath : stanadardPaths) {
            if (path != null && path.contains(stanadardPath)) {
                path = "/sdcard" + path.replace(stanadardPath, "");
                break;
            }
        }
        return path;
    }

    /**
     * Indexes follow getFreePercent: [1] is free blocks and [2] is block size. Example: 1000 free
     * blocks of 4096 bytes and a 2,048,000-byte file give 2. getSize() cannot be 0 here, because
     * shouldShow rejects size 0.
     */
    private long estimateItemCount(FileEntity item) {
        long[] result = FormatUtils.getStorageStats(AppContext.getSdcardPath());
        return result[1] * result[2] / item.getSize();
    }

    /**
     * Any failure, including an unknown package, is printed and yields null.
     */
    private PackageInfo getPackageInfo(String path) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = application.getPackageManager();
            packageInfo = packageManager.getPackageInfo(path, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Block size cancels out, so this is free / total × 100, truncated: 250 free blocks of 1000
     * give 25.
     */
    private int getFreePercent(String path) {
        long[] result = FormatUtils.getStorageStats(path);
        float total = result[0];
        float free = result[1];
        float block = result[2];
        return (int)(free * block / (total * block) * 100f);
    }

    /**
     * Removing first keeps a single pending replay, timed from the latest show.
     */
    private void scheduleHide() {
        mainHandler.removeCallbacks(hideRunnable);
        mainHandler.postDelayed(hideRunnable, showIntervalMs);
    }

    /**
     * Only a thumbnail task that has not yet run is removed; an image load already under way still
     * reaches showWithBitmap.
     */
    private void cancelHide() {
        Handler mainHandler = StringUtils.getMainHandler();
        //取消异步加载缩略图任务
        if (thumbnailRunnable != null) {
            mainHandler.removeCallbacks(thumbnailRunnable);
        }
    }
}
