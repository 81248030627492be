/*
 * Shows the progress and result of an app update download in one shared notification, using one of
 * two display modes. Mode 1 writes the download size and percent into the plain text fields of a
 * ProgressNotification. Mode 2 writes them into a custom RemoteViews layout. updateProgress has
 * effect only while started is true and finished is false. showInstallPrompt sets finished, which
 * stops later progress updates, then turns the entry into a dismissible, tappable install prompt.
 * showDownloadFailed makes the same switch to a dismissible entry but shows a failure title.
 */
package com.pelvorix.android.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.app.AppIntentHelper;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

/**
 * 应用升级通知
 */
public class AppUpdateNotification {
	/**
	 * Single shared instance; only the context passed on the first getInstance call is ever
	 * stored.
	 */
	private static AppUpdateNotification instance;
	private static final Object LOCK = new Object();
	private ProgressNotification notification;
	private Context context;
	private String packageName;
	/** 通知样式 */
	public int notificationMode = 2;
	private RemoteViews remoteViews;
	private boolean started;
	private int progressPercent;
	/**
	 * Set by showInstallPrompt and never cleared, so once the install prompt appears, progress
	 * calls can no longer overwrite it.
	 */
	private boolean finished;

	private AppUpdateNotification(Context context) {
		this.context = context;
		// Passing false keeps this notification out of the shared foreground-service bookkeeping
		// in ProgressNotification.
		notification = new ProgressNotification(context, false);
	}

	/**
	 * Double-checked locking: the first null check avoids taking the lock on most calls, and the
	 * second stops two threads from both creating an instance.
	 */
	public static AppUpdateNotification getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new AppUpdateNotification(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 更新下载进度
	 * @param totalSize 文件总大小
	 * @param downloaded 已下载大小
	 */
	public void updateProgress(long totalSize, long downloaded) {
		if (finished || !started) return;
		switch (notificationMode) {
		case 1:
			// 已下载完成时不再更新进度
			if (totalSize == downloaded && totalSize > 0) break;
			
			// Permille keeps one more digit of precision before dividing by 10, e.g. downloaded
			// 1234 of 2000 gives 617, and 617 / 10 = 61 percent; a zero total gives 0 rather than
			// dividing by zero.
			progressPercent = totalSize == 0 ? 0 : (int)(1000 * downloaded/totalSize); // 取千分率
			notification.setProgress(progressPercent/ 10); // 显示百分率
			notification.setContentText(FormatUtils.formatSize(downloaded) + "/" + FormatUtils.formatSize(totalSize)); // 更新显示下载大小
			break;
		case 2:
			// 已下载完成时不再更新进度
			if (totalSize == downloaded && totalSize > 0) break;

			progressPercent =  totalSize == 0 ? 0 : (int)(1000 * downloaded/totalSize);
			remoteViews.setProgressBar(R.id.notification_app_update_prg, 100, progressPercent/ 10, false);
			remoteViews.setTextViewText(R.id.notification_app_update_txt_percent, progressPercent/ 10 + "%");
			remoteViews.setTextViewText(R.id.notification_app_update_txt_size, FormatUtils.formatSize(downloaded) + "/" + FormatUtils.formatSize(totalSize));
			break;

		default:
			return;
		}
		// Only reached after mode 1 or 2; the early break on a complete download still reposts the
		// previous content.
		notification.show();
	}
	
	public void showInstallPrompt() {
		finished = true;
		
		switch (notificationMode) {
		case 1:
			notification.setContentTitle(context.getResources().getText(R.string.upgrade_download_ok));
			notification.setContentText(context.getResources().getText(R.string.button_install));
			notification.applyContentText();
			break;

		case 2:
			showTitleOnly(R.string.upgrade_download_ok);
			remoteViews.setViewVisibility(R.id.notification_app_update_txt_install, android.view.View.VISIBLE);
			remoteViews.setTextViewText(R.id.notification_app_update_txt_install, context.getResources().getText(R.string.button_install));
			break;

		default:
			return;
		}

		// 点击通知后，跳转到安装包
		Intent intent = AppIntentHelper.createInstallIntent(context, packageName);
		// true makes the tap open an activity rather than send a broadcast.
		notification.setContentIntent(intent, true);

		// Unlike a running download, the finished entry can be swiped away and is removed when
		// tapped.
		notification.setAutoCancel(true);
		notification.setOngoing(false);
		notification.show();
	}
	
	public void showDownloadFailed() {
		switch (notificationMode) {
		case 1:
			notification.setContentTitle(context.getResources().getText(R.string.recommend_button_download_fail));
			notification.setContentText("");
			notification.applyContentText();
			break;

		case 2:
			showTitleOnly(R.string.recommend_button_download_fail);
			break;

		default:
			return;
		}

		notification.setAutoCancel(true);
		notification.setOngoing(false);
		notification.show();
	}
	
	/** 显示标题文本 */
	private void showTitleOnly(int titleId) {
		remoteViews.setTextViewText(R.id.notification_app_update_txt_title, context.getResources().getText(titleId));
		remoteViews.setViewVisibility(R.id.notification_app_update_lin_prg, android.view.View.GONE);
		remoteViews.setViewVisibility(R.id.notification_app_update_txt_percent, android.view.View.GONE);
		remoteViews.setViewVisibility(R.id.notification_app_update_txt_size, android.view.View.GONE);
	}
	
}
