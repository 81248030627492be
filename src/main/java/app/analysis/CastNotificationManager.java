/*
 * Posts one ongoing cast notification with a custom layout and tracks its id so it can later be
 * cancelled. The singleton's constructor fetches the system NotificationManager and registers a
 * click receiver on the application context, so the receiver stays registered as long as the
 * instance exists. Both show methods build a title and pass it to postNotification.
 * postNotification stores the layout resource id in activeId and uses it as the notification id.
 * dismissActive and the receiver both cancel through cancelNotification, which resets activeId to
 * -1 when the ids match.
 */
package app.analysis;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.file.android.filemanaget.R;

import java.util.concurrent.atomic.AtomicInteger;

public class CastNotificationManager {

  private NotificationManager notificationManager;

  private static AtomicInteger idCounter = new AtomicInteger(0);

  /**
   * Created lazily by getInstance and shared by every caller.
   */
  private static CastNotificationManager instance;

  /**
   * -1 means no notification is posted; otherwise it holds the id given to notify, which
   * postNotification always sets to the layout resource id.
   */
  private int activeId = -1;

  private CastNotificationManager() {
    this.notificationManager =
        (NotificationManager) FexApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    registerReceiver();
  }

  public static CastNotificationManager getInstance() {
    // The outer check skips locking once the instance exists. The inner check stops two threads
    // that both saw null from each building an instance and registering the receiver twice.
    if (null == instance) {
      synchronized (CastNotificationManager.class) {
        if (null == instance) {
          instance = new CastNotificationManager();
        }
      }
    }
    return instance;
  }

  public void showFindDeviceNotice() {
    String title = FexApplication.getInstance()
        .getString(R.string.find_device_desc_title)
        .concat("投屏1");

    postNotification(title);
  }

  public void showDeviceNotice() {
    // With no current device there is no name to show, so nothing is posted and any existing
    // notification is left as it is.
    DlnaDevice currentDevice = DlnaManager.getInstance().getCurrentDevice();

    if (null == currentDevice) {
      return;
    }

    String title = FexApplication.getInstance()
        .getString(R.string.find_device_desc_title)
        + " "
        + currentDevice.getFriendlyName();

    postNotification(title);
  }

  private void postNotification(String title) {
    Context context = FexApplication.getInstance();

    // Each post uses the same fixed id, so it replaces the previous notification instead of adding
    // a second one.
    activeId = R.layout.dlna_notification_style;

    RemoteViews remoteView = new RemoteViews(context.getPackageName(),
        R.layout.dlna_notification_style);

    remoteView.setTextViewText(R.id.dlna_notifi_txt_title, title);
    remoteView.setViewVisibility(R.id.dlna_notifi_arrow_iv, View.VISIBLE);
    // The button is hidden, so the button text set below is not visible while it stays GONE.
    remoteView.setViewVisibility(R.id.dlna_notifi_btn, View.GONE);

    remoteView.setTextViewText(R.id.dlna_notifi_txt_desc,
        context.getString(R.string.action_remote_play_to));

    remoteView.setTextViewText(R.id.dlna_notifi_btn,
        context.getString(R.string.scene_power_change_n_btn));

    remoteView.setImageViewResource(R.id.dlna_notifi_img, R.drawable.icon_nt_cast);

    // The content intent carries activeId so the tap can be matched to this notification.
    PendingIntent intent = createPendingIntent(context, activeId);

    Notification notification = NotificationBuilderFactory.getInstance(FexApplication.getInstance())
        .createBuilder("other_remind")
        .setSmallIcon(R.drawable.logo_pelvorix)
        .setContentIntent(intent)
        .setShowWhen(false)
        .setCustomContentView(remoteView)
        .setAutoCancel(false)
        .setOngoing(true)
        .build();

    notificationManager.notify(activeId, notification);
  }

  public void dismissActive() {
    if (activeId != -1) {
      cancelNotification(activeId);
    }
  }

  public PendingIntent createPendingIntent(Context context, int notificationId) {
    Intent i = new Intent();
    i.putExtra("dlna_notification_id_key", notificationId);
    i.setClass(context, FileExplorerActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.setAction("com.pelvorix.android.pop.action.OPEN_DLNA_DEVICE_PAGE");

    // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
    // overwrite its extras, so the most recent id wins.
    return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private void cancelNotification(int notificationId) {
    if (notificationManager != null) {
      notificationManager.cancel(notificationId);
      // activeId is cleared only when the cancelled id is the tracked one, so cancelling some
      // other id keeps the current notification tracked.
      if (activeId == notificationId) {
        activeId = -1;
      }
    }
  }

  private void openDevicePage() {
    Intent intent = new Intent(FexApplication.getInstance(), FileExplorerActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setAction("com.pelvorix.android.pop.action.OPEN_DLNA_DEVICE_PAGE");

    FexApplication.getInstance().startActivity(intent);
  }

  private NotificationClickReceiver receiver;

  private void registerReceiver() {
    // Guards against registering a second receiver for the same filter.
    if (null == receiver) {
      receiver = new NotificationClickReceiver();

      IntentFilter filter = new IntentFilter();
      filter.addAction("com.pelvorix.android.pop.intent.DLNA_NOTIFY");

      FexApplication.getInstance().registerReceiver(receiver, filter);
    }
  }

  private class NotificationClickReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        // A broadcast without the id extra reads as -1 and is ignored.
        int id = intent.getIntExtra("dlna_notification_id_key", -1);

        if (id == -1) {
          return;
        }

        if ("com.pelvorix.android.pop.intent.DLNA_NOTIFY".equals(intent.getAction())) {
          // If the id differs from activeId, that notification is cancelled, the device page is
          // opened and the click is logged. If it matches, the notification stays and only
          // navigation happens.
          if (id != activeId) {
            cancelNotification(id);

            openDevicePage();

            EventReporter.getInstance()
                .logEventDefault("cast_noti_click");
          } else {
            if (FexApplication.getInstance().isAppForeground()) {
              Activity activity = FileExplorerActivity.getRunningInstance();

              // getRunningInstance may return null or a different activity; in both cases the
              // instanceof check fails and a fresh activity start is used instead.
              if (activity instanceof FileExplorerActivity) {

                ((FileExplorerActivity) activity).openPath(
                    "dlna_device://");
              } else {
                openDevicePage();
              }
            } else {
              openDevicePage();
            }
          }
        }
      }
    }
  }
}
