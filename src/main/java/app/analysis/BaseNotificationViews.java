/*
 * Builds the RemoteViews for the storage notification and makes the PendingIntents that its
 * clickable areas launch. The constructor stores the context, then calls initViews, which asks the
 * subclass for getLayoutId, and then calls the subclass's bindStorages. Both overrides therefore
 * run while the superclass constructor is still running, before any of the subclass's own field
 * initializers. Every PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT. Intents that
 * differ in action, class or data stay separate; an intent that matches an earlier one has its
 * extras replaced.
 */
package app.analysis;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.navigation.NaviListController;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.util.List;

public abstract class BaseNotificationViews {

    /**
     * Created by initViews and then filled in by the subclass; callers read it to post the
     * notification.
     */
    protected RemoteViews views;
    protected Context context;

    /**
     * The context must be assigned first because initViews reads its package name, and
     * bindStorages needs views to exist already.
     */
    public BaseNotificationViews(Context context, List<StorageInfo> storages) {
        this.context = context;
        initViews();
        bindStorages(storages);
    }

    /**
     * Calling this again replaces views with an empty layout, which drops everything bindStorages
     * had set.
     */
    public void initViews() {
        int layoutId = getLayoutId();
        views = new RemoteViews(context.getPackageName(), layoutId);
    }

    public abstract void bindStorages(List<StorageInfo> storages);

    /**
     * The file URI of the path is the intent's data, so each storage row gets its own
     * PendingIntent even though all of them use request code 0.
     */
    public PendingIntent pendingIntentForPath(Context context, String path) {
        Intent intent = new Intent();
        intent.setClass(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.fromFile(new File(path)));
        boolean isLocal = PathUtils.isLocalPath(path);
        boolean isUsb = PathUtils.isUsbMountPath(path);
        // The USB action is chosen only when the path is both local and a USB mount; every other
        // path gets the SD action.
        if (isLocal && isUsb) {
            intent.setAction("select_notification_usb");
        } else {
            intent.setAction("select_notification_sd");
        }

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The action is set both as the intent action and as the "action" extra. The extras mark the
     * notification as the source.
     */
    public PendingIntent pendingIntentForLog(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setAction("show_file_log");
        intent.putExtra("action", "show_file_log");
        intent.putExtra("showAd", true);
        intent.putExtra("input", "sd_notification");
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The action is the shared constant from SdcardNotificationManager, so the explorer activity
     * can recognise a launch from the analysis button.
     */
    public PendingIntent pendingIntentForAnalysis(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(SdcardNotificationManager.analysisAction);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent pendingIntentForSettings(Context context) {
        Intent intent = new Intent();
        // Phones open PopPreferenceActivity and other devices open TabletSettingsActivity. Both
        // receive the same category extras.
        if (NaviListController.isPhone(context)) {
            intent.setClass(context, PopPreferenceActivity.class);
        } else {
            intent.setClass(context, TabletSettingsActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("category", "preference_display_settings_category");
        // SdcardNotificationManager.logIntentClick looks for this "category_from" value to count
        // settings clicks that came from the notification.
        intent.putExtra("category_from", "sd_notification");

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public abstract int getLayoutId();

}
