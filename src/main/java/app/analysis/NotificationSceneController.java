/*
 * Posts a system notification for one notification scene and follows it until it is clicked or
 * dismissed. setup stores the scene and style, and show asks the style for content through a
 * listener. showNotification registers a receiver for two per-id broadcast actions, posts the
 * notification and reports the outcome to SceneManager. The receiver routes a click to the scene's
 * onShow hook and a dismissal to cancel. cancel unregisters the receiver, removes the notification
 * and drops any non-application context.
 */
package app.analysis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

public class NotificationSceneController {

    protected Context context;

    protected NotificationSceneBase sceneInfo;

    protected int sceneType;
    protected int sceneActionType;

    protected NotificationManager notificationManager;
    protected ActionReceiver receiver;

    protected SceneNotificationStyle style;

    public NotificationSceneController(Context context, NotificationSceneBase sceneInfo, SceneNotificationStyle style) {
        setup(context, sceneInfo, style);
    }

    public void setup(Context context, NotificationSceneBase sceneInfo, SceneNotificationStyle style) {
        // Clears any receiver and notification left from an earlier setup before the fields are
        // overwritten; on first construction both are still null, so nothing happens.
        cancel();

        this.context = context;
        this.sceneInfo = sceneInfo;
        this.style = style;
        // sceneInfo must be non-null here. The types are copied once, so show and reportResult use
        // the values read at setup.
        this.sceneType = this.sceneInfo.getSceneType();
        this.sceneActionType = this.sceneInfo.getSceneActionType();
    }

    public void show() {
        // Nothing is posted and failure is reported when the style or scene is missing, when
        // either type is 0 or negative, or when the style refuses. For example, a scene without
        // info has type 0 and stops here.
        if (style == null
                || sceneInfo == null
                || sceneType <= 0
                || sceneActionType <= 0
                || !sceneInfo.hasSceneInfo() || !style.canShow()) {
            reportResult(false);
            return;
        }

        // The style may deliver content later through this listener; null content or onFailure
        // reports failure, and anything else is posted.
        style.show(new SceneNotificationStyle.NotificationStyleListener() {
            @Override
            public void onContent(SceneNotificationStyle.NotificationStyleContent content) {
                if(content == null){
                    reportResult(false);
                }else{
                    showNotification(content);
                }
            }

            @Override
            public void onFailure() {
                reportResult(false);
            }
        });
    }

    public void cancel() {
        // Unregistering throws if the receiver is not registered, so the exception is logged and
        // teardown continues.
        try {
            if(context != null && receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(notificationManager != null){
            // Removes the posted notification by the same id that was used to post it.
            notificationManager.cancel(sceneInfo.getNotificationId());
            notificationManager = null;
        }

        // The application context is kept; any other context is released
        if(context != null && !(context instanceof FexApplication)){
            context = null;
        }
    }

    protected void handleClick(){
        // A click runs the scene's show hook and then tears everything down, so later broadcasts
        // for this id are not received.
        sceneInfo.onShow();
        cancel();
    }

    protected void handleDelete(){
        // Reports success before calling the scene's cancel hook; showNotification reaches this
        // right after posting.
        reportResult(true);
        sceneInfo.onCancel();
    }

    protected void reportResult(boolean result) {
        SceneManager.getInstance().notifyListeners(sceneType, sceneActionType, result);
    }

    private void showNotification(SceneNotificationStyle.NotificationStyleContent content) {
        // Must come first: it creates the manager used on the next line and registers the receiver
        // before any pending intent can fire.
        registerReceiver();
        // Removes an earlier notification with the same id, so the new one replaces it.
        notificationManager.cancel(sceneInfo.getNotificationId());

        // Request codes come from the clock truncated to int, and FLAG_CANCEL_CURRENT replaces a
        // matching earlier pending intent. The click and delete intents differ by action, so they
        // stay distinct even when their codes match.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.mipmap.fex)
                .setContent(content.contentView).setDeleteIntent(
                        PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), createDeleteIntent(), PendingIntent.FLAG_CANCEL_CURRENT));

        // Alert content adds vibration and high priority; a big view further down raises priority
        // to max either way.
        if (content.alert) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        builder.setContentIntent(
                PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), createClickIntent(), PendingIntent.FLAG_CANCEL_CURRENT));

        if (content.bigContentView != null) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        Notification notification = builder.build();
        // The bigContentView field exists on Notification only from API level 16, so older devices
        // show just the small view.
        if (Build.VERSION.SDK_INT >= 16) {
            if (content.bigContentView != null)
                notification.bigContentView = content.bigContentView;
        }

        notificationManager.notify(sceneInfo.getNotificationId(), notification);

        // Posting counts as success: the result is reported as true and the scene's cancel hook
        // runs right after notify.
        handleDelete();
    }

    private void registerReceiver() {
        try {
            // An existing manager and receiver are reused, so repeated shows do not register the
            // receiver twice.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (receiver == null) {
                receiver = new ActionReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(getClickAction());
                filter.addAction(getDeleteAction());
                context.registerReceiver(receiver, filter);
            }
        } catch (Throwable e) {
            // Any failure while getting the service or registering is only logged.
            e.printStackTrace();
        }
    }

    protected Intent createClickIntent() {
        Intent intent = new Intent();
        intent.setAction(getClickAction());
        return intent;
    }

    protected Intent createDeleteIntent() {
        Intent intent = new Intent();
        intent.setAction(getDeleteAction());
        return intent;
    }

    private String getClickAction() {
        // Embedding the notification id makes the action unique per id; for example, id 1988 gives
        // an action ending in ".1988", so controllers with different ids ignore each other's
        // broadcasts.
        return "com.pelvorix.android.pop.app.scene.click.intent." + sceneInfo.getNotificationId();
    }

    private String getDeleteAction() {
        return "com.pelvorix.android.pop.app.scene.delete.intent." + sceneInfo.getNotificationId();
    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action strings are rebuilt from the current scene id on each broadcast and
            // compared by value.
            if (getClickAction().equals(intent.getAction())) {
                AppLog.logWarn("=========click==" + NotificationSceneController.this.toString());
                handleClick();

            } else if (getDeleteAction().equals(intent.getAction())) {
                AppLog.logWarn("=========delete==" + NotificationSceneController.this.toString());
                // A dismissal only tears down, because the result was already reported when the
                // notification was posted.
                cancel();
            }
        }
    }

}
