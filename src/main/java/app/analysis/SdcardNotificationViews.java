/*
 * Fills the notification layout with the analysis, log and settings buttons and one or two storage
 * rows. Its constructor goes through BaseNotificationViews, which calls getLayoutId and
 * bindStorages, and setLogCount is called afterwards to show or hide the count badge.
 */
package app.analysis;

import android.content.Context;
import android.view.View;

import com.file.android.filemanaget.R;

import java.util.List;

public class SdcardNotificationViews extends BaseNotificationViews {

    public SdcardNotificationViews(Context context, List<StorageInfo> storages) {
        super(context, storages);
    }

    /**
     * This layout id only inflates the views. The notification id is SdcardNotificationManager's
     * own layoutId.
     */
    @Override
    public int getLayoutId() {
        return R.layout.sdcard_notification_black;
    }

    /**
     * 0 hides the badge, a value above 999 shows "999+" (1500 becomes "999+"), and any other
     * value, negative ones included, is shown as written.
     */
    public void setLogCount(int logCount) {
        if (0 == logCount) {
            views.setViewVisibility(R.id.sdcard_notification_logger_count_tv, View.GONE);
        } else {
            views.setViewVisibility(R.id.sdcard_notification_logger_count_tv, View.VISIBLE);
            String countText = String.valueOf(logCount);
            if (logCount > 999) {
                countText = "999+";
            }
            views.setTextViewText(R.id.sdcard_notification_logger_count_tv, countText);
        }
    }

    /**
     * context has been set by the base constructor before bindStorages calls this.
     */
    private String getString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * The buttons and labels are bound before the empty check, so they are present even when there
     * are no storages.
     */
    @Override
    public void bindStorages(List<StorageInfo> storages) {
        views.setOnClickPendingIntent(R.id.sdcard_notification_analysis_rl,
                pendingIntentForAnalysis(context));
        views.setOnClickPendingIntent(R.id.sdcard_notification_logger_rl,
                pendingIntentForLog(context));
        views.setOnClickPendingIntent(R.id.sdcard_notification_setting_iv_rl,pendingIntentForSettings(context));

        views.setTextViewText(R.id.sdcard_notification_analysis_tv, getString(R.string.analysis_flag));
        views.setTextViewText(R.id.sdcard_notification_logger_tv, getString(R.string.log_recent_file));
        if (storages == null || storages.isEmpty()) {
            return;
        }
        // Index 0 is the default storage, as collectStorages puts it first.
        StorageInfo sdcard1 = storages.get(0);

        views.setTextViewText(R.id.sdcard_notification_sdcard1_name_tv, sdcard1.name);
        views.setTextViewText(R.id.sdcard_notification_sdcard1_size_tv, sdcard1.usedText + "/" + sdcard1.totalText);
        // The progress bar's maximum is totalKb and its value is usedKb, both in KB, which keeps
        // large storages within int range.
        views.setProgressBar(R.id.sdcard_notification_sdcard1_progress,sdcard1.totalKb, sdcard1.usedKb, false);
        views.setOnClickPendingIntent(R.id.sdcard_notification_sdcard1_rl, pendingIntentForPath(context, sdcard1.path));
        // If building the settings bitmap fails, the error is only printed, and the rest of the
        // notification is still shown.
        try {
            views.setImageViewBitmap(R.id.sdcard_notification_setting_iv, DensityUtils.getBitmap(R.drawable.toolbar_more));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With one storage, the large progress bar replaces the hidden second row. With more, only
        // index 1 is shown, and collectStorages never returns more than two.
        if (storages.size() == 1) {
            views.setViewVisibility(R.id.sdcard_notification_sdcard1_large_progress, View.VISIBLE);

            views.setViewVisibility(R.id.sdcard_notification_sdcard2_rl, View.GONE);
            views.setViewVisibility(R.id.sdcard_notification_sdcard2_progress, View.GONE);
            views.setProgressBar(R.id.sdcard_notification_sdcard1_large_progress,sdcard1.totalKb, sdcard1.usedKb, false);
        } else {
            StorageInfo sdcard2 = storages.get(1);
            views.setTextViewText(R.id.sdcard_notification_sdcard2_name_tv, sdcard2.name);
            views.setTextViewText(R.id.sdcard_notification_sdcard2_size_tv, sdcard2.usedText + "/" + sdcard2.totalText);
            views.setProgressBar(R.id.sdcard_notification_sdcard2_progress, sdcard2.totalKb, sdcard2.usedKb, false);
            views.setViewVisibility(R.id.sdcard_notification_sdcard2_rl,View.VISIBLE);
            views.setViewVisibility(R.id.sdcard_notification_sdcard1_large_progress, View.GONE);
            views.setOnClickPendingIntent(R.id.sdcard_notification_sdcard2_rl, pendingIntentForPath(context, sdcard2.path));
        }
    }


}
