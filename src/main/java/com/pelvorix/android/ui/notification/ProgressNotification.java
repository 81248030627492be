/*
 * Wraps a NotificationCompat.Builder so that one posted notification can be changed again and
 * again. Once show() has posted it, most setters repost it at once. Instances created with
 * foreground set to true register their id in a static set shared by all instances. The first one
 * asks the bound ESTaskService to start foreground with a separate placeholder notification. The
 * service leaves foreground when the last registered id is removed through setOngoing(false) or
 * cancel(). bindTaskService must have connected before a foreground instance is constructed,
 * because registration happens only in the constructor. Progress and text updates are throttled to
 * one per 300 ms except when progress equals the max.
 */
package com.pelvorix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.file.android.filemanaget.R;

import app.analysis.NotificationBuilderFactory;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ProgressNotification {

	protected NotificationManager notificationManager;

	/**
	 * Shared by all instances and guarded by foregroundIds; true while the service holds
	 * foreground on behalf of at least one registered id.
	 */
	private static boolean foregroundStarted;

	private static Set<Integer> foregroundIds = new HashSet<Integer>();

	private static ESTaskService taskService;

	/**
	 * Fills taskService asynchronously after bindTaskService; until then every foreground step in
	 * this class is skipped.
	 */
	private static ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			taskService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder instanceof ESTaskService.TaskBinder) {
				taskService = ((ESTaskService.TaskBinder) binder).getService();
			}
		}
	};
	
	private static AtomicInteger idCounter = new AtomicInteger(0);
	/**
	 * Declared but not read or written in this class.
	 */
	private static List<ProgressNotification> instances = new LinkedList<ProgressNotification>();
	private Context context;
	private PendingIntent deleteIntent;
	private CharSequence contentText;
	private boolean foreground;
	private boolean plainText;
	private PendingIntent contentIntent;
	private RemoteViews customView;
	private boolean ongoing;
	/**
	 * -1 means no progress has been set; setContentText then shows plain text.
	 */
	private long progressValue = -1;
	/**
	 * Set only through setMax; while it is not above 0, no percent is added to the text.
	 */
	private long progressMax = -1;
	private int notificationId;
	/**
	 * Becomes true only after a successful notify in show(); setters check it so they repost only
	 * a notification that is already visible.
	 */
	private boolean shown;
	/**
	 * Bits ORed into every built notification in show(), on top of what the builder sets; changed
	 * through setFlag.
	 */
	protected int flags;
	private NotificationCompat.Builder builder;

	/**
	 * Used only to measure text for middle ellipsizing when rich text is not supported.
	 */
	private TextPaint textPaint = new TextPaint();
	// at most one progress update per 300 ms.
	public long lastProgressUpdate = 0;

	// at most one text update per 300 ms.
	public long lastTextUpdate = 0;
	
	/**
	 * Once set by cancel it is never cleared, so this instance can never be shown again.
	 */
	private boolean cancelled = false;

	public ProgressNotification(Context context) {
		this(context, true);
	}

	public ProgressNotification(Context context, boolean foreground) {
		this(context, foreground, false);
	}

	@SuppressWarnings("deprecation")
	public ProgressNotification(Context context, boolean foreground, boolean plainText) {
		this.context = context;
		this.foreground = foreground;
		this.plainText = plainText;
		builder = NotificationBuilderFactory.getInstance(FexApplication.getInstance()).createBuilder("general_remind");

		shown = false;
		// Adding the counter to the uptime keeps ids made in the same millisecond apart; the int
		// cast may wrap, which only changes the id value.
		notificationId = idCounter.addAndGet(1) + (int) SystemClock.elapsedRealtime();
		
		textPaint.setTextSize(16);

		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Registration happens only here, so an instance created before the service connects never
		// holds the service in foreground.
		if (taskService != null) {
			synchronized (foregroundIds) {
				if (this.foreground) {
					foregroundIds.add(notificationId);
					if (!foregroundStarted) {
						Notification weak = createNotification();
						try {
							// Uses its own fresh id, so the placeholder stays separate from this
							// instance's notification.
							taskService.startForeground(idCounter.addAndGet(1) + (int) SystemClock.elapsedRealtime(), weak);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Set even if startForeground threw, so later instances do not try again
						// until the set empties.
						foregroundStarted = true;
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Notification createNotification() {
		Notification n = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent notificationIntent = new Intent();
			PendingIntent pendingIntent = PendingIntent
					.getActivity(FexApplication.getInstance(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder b = NotificationBuilderFactory.getInstance(FexApplication.getInstance()).createBuilder("general_remind");
			b.setTicker(FexApplication.getInstance().getText(R.string.task_center_ongoing))
			.setContentText(FexApplication.getInstance().getText(R.string.app_name))
			.setContentTitle(FexApplication.getInstance().getText(R.string.task_center_ongoing))
			.setContentIntent(pendingIntent)
			.setSmallIcon(R.drawable.notification_eslogo)
			.setWhen(System.currentTimeMillis());
			n = b.build();
		} else {
			n = new Notification(0, null, System.currentTimeMillis());
		}
		n.flags |= Notification.FLAG_NO_CLEAR;
		return n;
	}

	private boolean supportsRichText() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && !plainText;
	}

	public void setSmallIcon(int resourceId) {
		builder.setSmallIcon(resourceId);
		if (shown) {
			show();
		}
	}

	public void setTicker(CharSequence tickerText) {
		builder.setTicker(tickerText);
		if (shown) {
			show();
		}
	}

	public void setContentTitle(CharSequence text) {
		builder.setContentTitle(text);
		if (shown) {
			show();
		}
	}

	/**
	 * Sets the content text
	 * @param text the content text
	 */
	public void setContentText(CharSequence text) {
		// Rich text is kept as given; otherwise the text is shortened in the middle to 200 px at
		// text size 16, and null becomes an empty string.
		if (supportsRichText()) {
			// save the text to support temporary progress text display
			contentText = text;
		} else {
			if (text != null) {
				// ellipsize text in the middle to fit 200 px
				contentText = TextUtils.ellipsize(text, textPaint, 200, TextUtils.TruncateAt.MIDDLE);
			} else {
				contentText = "";
			}
		}

		Long current = new Date().getTime();
		long currentTime = (long) current;
		// contentText is already saved before this check, so a throttled call is not lost;
		// applyContentText or the next setProgress can push it later. With no progress set, both
		// values are -1 and equal, so the throttle never applies.
		if (currentTime - lastTextUpdate < 300 && progressValue != progressMax) {
			return;
		}
		lastTextUpdate = currentTime;

		// just put text if no progress is set
		if (progressValue == -1 || progressMax <= 0) {
			builder.setContentText(contentText);
		} else {
			// put progress temporarily within the content text
			builder.setContentText(contentText + "  " + (progressValue*100/progressMax) +"%");
		}
		if (shown)
			show();
	}

	/**
	 * Pushes the saved text with no percent and without throttling, but only for a notification
	 * already shown.
	 */
	public void applyContentText() {
		if (shown) {
			builder.setContentText(contentText);
			show();
		}
	}

	public void setContentIntent(Intent intent, boolean isActivity) {
		// Other targets get a unique action from the current time, so PendingIntents with request
		// code 0 do not match and overwrite each other; FileExplorerActivity instead reuses its
		// running instance.
		if (intent.getComponent() != null) {
			if (!intent.getComponent().getClassName()
					.equals(FileExplorerActivity.class.getName())) {
				intent.setAction(Long.toString(System.currentTimeMillis()));
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		}
		if (isActivity)
			contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		else
			contentIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		if (shown)
			show();
	}

	public void setDeleteIntent(Intent intent, boolean isActivity) {
		if (isActivity)
			deleteIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		else
			deleteIntent = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setDeleteIntent(deleteIntent);
		if (shown)
			show();
	}
	
	/**
	 * Stored so show() can put it on the built notification as its contentView; unlike the other
	 * setters, this does not repost.
	 */
	public void setCustomContentView(RemoteViews contentView) {
		customView = contentView;
		builder.setCustomContentView(contentView);
	}
	
	public void setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
		builder.setOngoing(ongoing);

		// Ending ongoing state unregisters a foreground instance; removing the last id calls
		// stopForeground(true), which also removes the placeholder, and resets the flag so a later
		// instance can start foreground again.
		if (!ongoing && taskService != null) {
			synchronized (foregroundIds) {
				if (foreground) {
					if (foregroundIds.remove(notificationId) && foregroundIds.isEmpty()) {
						taskService.stopForeground(true);
						foregroundStarted = false;
					}
				}
			}
		}

		if (shown)
			show();
	}
	
	/**
	 * Binding finishes asynchronously through serviceConnection, and any failure is only printed.
	 */
	public static void bindTaskService() {
		try {
			Intent taskService = new Intent();
			taskService
					.setClass(FexApplication.getInstance(), ESTaskService.class);
			FexApplication.getInstance().bindService(taskService, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Displays the notification.
	 */
	public void show() {
		try {
			if (cancelled) {
				return;
			}

			Notification notification = build();
			
			if (customView != null) {
				// A custom view replaces whatever content layout the builder produced.
				notification.contentView = customView;
			}
			
		    // Adds bits such as FLAG_AUTO_CANCEL that this class keeps apart from the builder.
		    notification.flags |= flags;

		    notificationManager.notify(notificationId, notification);
		    
		    // if this notification was cancelled meanwhile, remove it again
		    if (cancelled) {
		    	notificationManager.cancel(notificationId);
		    } else {
		    	shown = true;
		    }
		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates the Android notification.
	 */
	public Notification build() {
		return builder.build();
	}

	/**
	 * Set the maximum progress.
	 * 
	 * @param max
	 *            the maximum progress
	 */
	public void setMax(int max) {
		// set progressMax and use it to calculate current progress by percentage in setProgress method
		progressMax = max;
	}

	/**
	 * Update the current progress.
	 * 
	 * @param progress
	 *            the current progress
	 */
	public void setProgress(int progress) {
		progressValue = progress;

		Long currentProgress = new Date().getTime();
		long currentProgressUpdate = (long) currentProgress;
		// at most one update per 300 ms, unless progress is complete
		if (currentProgressUpdate - lastProgressUpdate < 300 && progressValue != progressMax) {
			return;
		}

		lastProgressUpdate = currentProgressUpdate;

		if (shown) {
			// update progress temporarily within the content text
			if (progressMax > 0) {
				long progressPercentage = (progressValue*100/progressMax);
				builder.setContentText(contentText + "  " + progressPercentage+"%");
			} else {
				builder.setContentText(contentText);
			}
			show();
		}
	}

	/**
	 * Cancels the notification.
	 */
	public void cancel() {
		// Set before removing the notification so that a show() already in progress cancels again
		// instead of leaving it visible.
		cancelled = true;

		notificationManager.cancel(notificationId);

		if (taskService != null) {
			synchronized (foregroundIds) {
				if (foreground) {
					// Same unregistering as in setOngoing(false); for a foreground instance,
					// whichever of the two runs first does it.
					if (foregroundIds.remove(notificationId) && foregroundIds.isEmpty()) {
						taskService.stopForeground(true);
						foregroundStarted = false;
					}
				}
			}
		}
		shown = false;
	}

	/**
	 * set the autocancel flag
	 * @param value whether the notification is cancelled on click
	 */
	public void setAutoCancel(boolean value) {
		setFlag(Notification.FLAG_AUTO_CANCEL, value);
	}

	/**
	 * Helper method for the build-in flags.
	 * 
	 * @param mask
	 *            the bit mask to change
	 * @param on
	 *            should set the flag?
	 */
	private void setFlag(int mask, boolean on) {
		if (on)
			flags |= mask;
		else
			flags &= ~mask;
	}

	/**
	 * Gets the internal ID of the notification.
	 */
	public int getId() {
		return notificationId;
	}

	/**
	 * Returns true if the notification is shown.
	 */
	public boolean isShown() {
		return shown;
	}

	/**
	 * Returns true if the notification was cancelled.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	public void setPriority(int priority) {
		builder.setPriority(priority);
	}
}
