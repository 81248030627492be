/*
 * Runs the app-update check and the steps after it inside one BaseDialog. In state 1 refreshView
 * starts checkUpdate, whose network callbacks post messages to messageHandler. The handler turns
 * each reply into state and result, then calls refreshView again. From there the confirm button
 * either opens the market link or starts a direct package download through DownloaderActivity.
 * While the dialog is open, state, result and downloadResult decide both the text shown and what
 * each button does. pendingTaskId is static, so every instance shares the one remembered direct
 * download.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.DownloaderActivity;
import com.pelvorix.android.pop.app.IntentHelper;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.app.messagebox.PopupScene;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.AppInfo;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.notification.AppUpdateNotification;
import com.pelvorix.android.ui.notification.TaskNotifier;
import com.pelvorix.android.util.UrlDownloader;
import com.file.android.filemanaget.R;

import app.analysis.DownloadTask;
import app.analysis.Task;
import app.analysis.TaskStatusListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class UpgradeDialog {
	
	/**
	 * Parsed reply: version must be a decimal integer to be compared with the installed version
	 * code, and only the first entry of urls is used for a direct download.
	 */
	public static class UpdateInfo {
		public String version;
		public String market;
		public List<String> urls;
	}
	
	private ImageView disableAutoCheckBox = null;
	private LinearLayout rootLayout;
	private LinearLayout autoCfgLayout;
	private LinearLayout downloadProgressTextLayout;
	View view;
	private TextView infoText;
	private ProgressBar checkingProgress = null;
	private ProgressBar downloadProgress = null;
	private TextView sizeText;
	private TextView percentText;
	/**
	 * -1 means no download is remembered; otherwise it holds the id of a task that reached status
	 * 2, so a later confirm reopens that task's progress instead of starting a second download.
	 */
	private static long pendingTaskId = -1;
	private static String pendingUrl;
	
	// states
	private int state = 1;
	/**
	 * Read when state is 2: 0 already latest, 1 newer version found, 2 check failed. state above
	 * moves through 1 checking, 2 checked, 3 downloading and 4 downloaded.
	 */
	private int result = 0;
	/**
	 * Only 9 counts as a finished download: state 4 then offers the install button, and any other
	 * value shows the failure text.
	 */
	private int downloadResult = 0;
	private boolean autoCheckDisabled = false;
	private UrlDownloader downloadTask = null;
	private boolean finished = false;
	
	// detail data
	private String marketUrl = null;
	private List<String> urls = null;
	
	private String downloadUrl = null;
	
	private Context context;
	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the dialog;
	 * the check callbacks post here so that state changes and view updates all happen on that
	 * thread.
	 */
	private Handler messageHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// 6: the update check failed, 7: the update check returned its result
			if (msg.what == 6) {
				state = 2;
				result = 2;
				refreshView();
			} else if (msg.what == 7) {
				state = 2;
				UpdateInfo info = (UpdateInfo) msg.obj;
				// parseUpdateInfo returns null for bad JSON or a missing or empty url list, so
				// such replies show as "already latest", not as a network error.
				if (info == null) {
					state = 2;
					result = 0;
					refreshView();
					return;
				}
				// Example: installed code 110 and version "120" give result 1; a missing or
				// non-numeric version leaves newVersionCode at 0, so result becomes 0.
				int versionCode = AppInfo.getVersionCode();
				int newVersionCode = 0;
				try {
					newVersionCode = Integer.parseInt(info.version);
				} catch (Exception ign) {
				}
				if (versionCode < newVersionCode) {
					result = 1;
				} else {
					result = 0;
				}
				
				marketUrl = info.market;
				urls = info.urls;
				// The check time is stored only when parsed info arrived; failed or empty checks
				// leave it unchanged.
				AppSettings.getInstance().putLong("last_update_check_time", new Date().getTime());
				
				refreshView();
			} else if (msg.what == 8) {
	    		// Messages 8 to 10 send download progress, completion and failure to the update
	    		// notification; 8 reads the total and current lengths from the task's data and
	    		// extraData as Long values.
	    		long totalLength = (Long) downloadTask.data;
	    		long currentLength = (Long) downloadTask.extraData;
	    		AppUpdateNotification notification = AppUpdateNotification.getInstance(FexApplication.getInstance());
	    		notification.updateProgress(totalLength, currentLength);
			} else if (msg.what == 9) {
	    		AppUpdateNotification notification = AppUpdateNotification.getInstance(FexApplication.getInstance());
	    		notification.showInstallPrompt();
			} else if (msg.what == 10) {
				AppUpdateNotification notification = AppUpdateNotification.getInstance(FexApplication.getInstance());
				notification.showDownloadFailed();
			}
		}
	};

	private BaseDialog dialog;

	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dlg, int which) {
			// state becomes 3 before openOrDownload runs, so if the dialog stays open, cancel
			// aborts the download. The click event is logged in state 2 even when there is no
			// update.
			if (state == 2) {
				if (result == 1) {
					state = 3;
					if (openOrDownload())
						dismiss();
				}
				recordAction(REPORT_EVENT_ID_CLICK);
			} else if (state == 4) {
				if (downloadResult == 9) {
					Intent intent = IntentHelper.getInstallIntent(context, downloadTask.getFilePath());
					context.startActivity(intent);
					dismiss();
				}
			} else {
				dismiss();
			}
		}
	};

	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dlg, int which) {
			if (state == 3) {
				if (downloadTask != null) {
					downloadTask.cancel();
				}
			}
			dismiss();
		}
	};

	/**
	 * info and info.urls must not be null, because the url list is copied with addAll.
	 */
	public UpgradeDialog(Context context, int state, UpdateInfo info, int result) {
		this(context, state, info, result, 0);
	}
	
	/**
	 * Used to run a check against url: with state 1, initViews starts checkUpdate at once, and
	 * marketUrl and urls stay null until a reply arrives.
	 */
	public UpgradeDialog(Context context, int state, String url) {
		this.context = context;
		this.state = state;
		this.downloadUrl = url;
		initViews(0);
	}
	
	public UpgradeDialog(Context context, int state, UpdateInfo info, int result, int titleId) {
		this.context = context;
		this.state = state;
		marketUrl = info.market;
		urls = new ArrayList<String>();
		urls.addAll(info.urls);
		this.result = result;
		initViews(titleId);
	}

	/**
	 * The builder sets both buttons and refreshView then reshapes them for the current state; a
	 * titleId of 0 falls back to the upgrade label.
	 */
	private void initViews(int titleId) {
		view = WrappedLayoutInflater.wrap(context).inflate(R.layout.filemgr_upgrade, null);
		rootLayout = (LinearLayout)view.findViewById(R.id.filemgr_upgrade_layout);
		checkingProgress = (ProgressBar)view.findViewById(R.id.upgrade_checking);
		downloadProgress = (ProgressBar)view.findViewById(R.id.upgrade_download_progress);
		autoCfgLayout = (LinearLayout)view.findViewById(R.id.upgrade_auto_cfg_layout);
		downloadProgressTextLayout = (LinearLayout)view.findViewById(R.id.upgrade_download_progresss_text_layout);
		infoText = (TextView)view.findViewById(R.id.upgrade_show_info);
		disableAutoCheckBox = (ImageView)view.findViewById(R.id.upgrade_disable_auto_check);
		sizeText = (TextView)view.findViewById(R.id.upgrade_download_size);
		percentText = (TextView)view.findViewById(R.id.upgrade_download_percent);
		downloadProgress.setMax(1000);
		dialog = new BaseDialog.Builder(context)
			.setTitle(titleId ==0? R.string.recommend_button_upgrade: titleId)
			.setContentView(view)
			.setConfirmButton(R.string.recommend_button_upgrade, confirmListener)
			.setCancelButton(R.string.confirm_cancel, cancelListener)
			.create();
		disableAutoCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (finished) return;
				autoCheckDisabled = !autoCheckDisabled;
				
				if (autoCheckDisabled) {
					disableAutoCheckBox.setImageResource(R.drawable.popupbox_checkbox_checked);
				} else {
					disableAutoCheckBox.setImageResource(R.drawable.popupbox_checkbox_unchecked);
				}
				
			}
		});
		refreshView();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dialog.setOnDismissListener(dismissListener);
	}

	public void hideAutoCfgLayout() {
		if (view != null) {
			view.findViewById(R.id.upgrade_auto_cfg_layout).setVisibility(View.GONE);
		}
	}

	public void onShow() {
		dialog.show();
		recordAction(REPORT_EVENT_ID_SHOW);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	private void refreshView() {
		
		// Once finished is true, view updates and checkbox clicks are ignored.
		if (finished) return;
		
		// Every call made in state 1 starts another network check; the handler leaves state 1
		// before it refreshes, which stops the check from repeating.
		if (state == 1) {
			infoText.setText(getString(R.string.upgrade_checking));
			checkingProgress.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.GONE);
			autoCfgLayout.setVisibility(View.GONE);
			downloadProgressTextLayout.setVisibility(View.GONE);
			dialog.setSingleButton(getString(R.string.confirm_cancel), cancelListener);
			checkUpdate(messageHandler, downloadUrl);
		} else if (state == 2) {
			checkingProgress.setVisibility(View.GONE);
			downloadProgressTextLayout.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
			// Only result 1 rebinds both buttons and moves focus to confirm; for results 0 and 2
			// the buttons keep their earlier setup.
			if (result == 0) {
				infoText.setText(getString(R.string.upgrade_is_latest));
			} else if (result == 1) {
				infoText.setText(getString(R.string.upgrade_found_update));
				dialog.setConfirmButton(getString(R.string.recommend_button_upgrade), confirmListener);
				dialog.setCancelButton(getString(R.string.confirm_cancel), cancelListener);
				dialog.getConfirmButton().requestFocus();
			} else if (result == 2) {
				infoText.setText(getString(R.string.upgrade_net_error));
			}
		} else if (state == 3) {
			infoText.setText(getString(R.string.progress_downloading));
			downloadProgressTextLayout.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.VISIBLE);
			autoCfgLayout.setVisibility(View.GONE);
			dialog.setSingleButton(getString(R.string.confirm_cancel), cancelListener);
		} else if (state == 4) {
			if (downloadResult == 9) {
				infoText.setText(getString(R.string.upgrade_download_ok));
				dialog.setConfirmButton(getString(R.string.button_install), confirmListener);
				dialog.setCancelButton(getString(R.string.confirm_cancel), cancelListener);
				dialog.getConfirmButton().requestFocus();
			} else {
				infoText.setText(getString(R.string.recommend_button_download_fail));
			}
		}
	}

	/**
	 * Returns true only on the direct-download path, which tells the confirm listener to dismiss.
	 * The market path dismisses by itself and returns false. Any other failure returns false and
	 * leaves the dialog open.
	 */
	private boolean openOrDownload() {
		try {
			// When Google Play is present the market link opens, through openIntent if the host is
			// FileExplorerActivity. Otherwise the thrown ActivityNotFoundException goes to the
			// same fallback used when no app handles the link.
			if (AppInfoUtils.isGooglePlayAvailable()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(marketUrl));
				if(context instanceof FileExplorerActivity){
					((FileExplorerActivity) context).openIntent(intent);
				}else{
					context.startActivity(intent);
				}
				dismiss();
				return false;
			} else {
				throw new ActivityNotFoundException();
			}
		} catch (ActivityNotFoundException e) {
			// no market available: download the package directly
			String url = urls.get(0);
			// A new download starts when no task is remembered or Task.getTask no longer knows the
			// id. The cast needs an Activity context; a ClassCastException ends in the generic
			// catch and returns false.
			if (pendingTaskId == -1 || Task.getTask(pendingTaskId) == null) {
				String targetDir = AppSettings.getInstance().getDownloadDir();
				DownloaderActivity.buildLocalDownloadDialog((Activity)context,
						targetDir, url, new TaskStatusListener() {
							@Override
							public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
								// Status 4 launches the installer for the target path, adding
								// FLAG_ACTIVITY_NEW_TASK for a start outside an activity stack,
								// and closes the task's notifier if TaskProgressDialog still
								// tracks one.
								if (newStatus == 4) {
									String name = ((DownloadTask)task).getTargetPath();
									Intent intent = IntentHelper.getInstallIntent(context, name);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
									TaskNotifier notifier = TaskProgressDialog.activeNotifications.get(task.getTaskId());
									if (notifier != null) {
										notifier.dismiss();
									}
								} else if (newStatus == 2) {
									// remember the running download so it can be shown again
									pendingTaskId = task.getTaskId();
								}
							}
				}, false, null, false, null, true);
			} else {
				// Reopens the remembered task's progress through ShowDialogActivity, passing its
				// task_id and a title.
				Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), ShowDialogActivity.class.getName());
                intent.putExtra("task_id", pendingTaskId);
                intent.putExtra("task_title", context.getString(R.string.action_download));
                context.startActivity(intent);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	
	private String getString(int resid) {
		return context.getString(resid);
	}

	/**
	 * Static, so any caller can supply its own handler; the handler travels in updateTask.data and
	 * each callback reads it back from the task object.
	 */
	static public void checkUpdate(final Handler messageHandler, final String url) {
		
		// create download task
		UrlDownloader updateTask = new UrlDownloader(url);
		updateTask.mode = 1;
		updateTask.data = messageHandler;
		updateTask.setOwner(updateTask);
		updateTask.setListener(new UrlDownloader.DownloadListener() {
			@Override
            public void onFailed(Object task, Throwable e) {
				UrlDownloader updateTask = (UrlDownloader)task;
				Handler messageHandler = (Handler) updateTask.data;
				// obj carries whether the task was aborted, but the handler shows the network
				// error in both cases.
				messageHandler.sendMessage(messageHandler.obtainMessage(6, Boolean.valueOf(updateTask.isAborted())));
            }

			@Override
            public void onFinished(Object task) {
				UrlDownloader updateTask = (UrlDownloader)task;
				String json = updateTask.getContent();
				UpdateInfo info = null;
				if (json != null) {
					info = parseUpdateInfo(json);
				}
				Handler messageHandler = (Handler) updateTask.data;
				messageHandler.sendMessage(messageHandler.obtainMessage(7, info));
            }

			@Override
            public void onStarted(Object task) {
            }

			@Override
            public void onProgress(Object task, long downloadedSize, long totalSize) {
            }
        });
		// run task
		updateTask.start();
	}

	/**
	 * Expects an object such as {"version":"120","market":"m","urls":[{"url":"a"},{}]}, which
	 * yields urls ["a"]; entries without url are skipped, and any cast or parse error returns
	 * null.
	 */
	static private UpdateInfo parseUpdateInfo(String json) {
		try {
			UpdateInfo info = new UpdateInfo();
			JSONParser parser = new JSONParser();
			@SuppressWarnings("unchecked")
			Map<String, Object> configs = (Map<String, Object>) parser.parse(json);
			if (configs == null) {
				return null;
			}
			info.version = (String)configs.get("version");
			info.market = (String)configs.get("market");
			JSONArray urlItems = (JSONArray)configs.get("urls");
			if (urlItems instanceof JSONArray) {
				info.urls = new ArrayList<String>();
				for (Object object : urlItems) {
					Map<?, ?> urlItem = (Map<?, ?>)object;
					String urlStr = (String)urlItem.get("url");
					if (urlStr != null) {
						info.urls.add(urlStr);
					}
				}
			}
			// A missing urls entry leaves info.urls null, so size() throws and the catch returns
			// null, the same result as an empty list.
			if (info.urls.size() == 0) {
				return null;
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	static public void showMessageBox(Activity activity, PopupScene.PopupInfo info) {
	}

	private static final String REPORT_LABEL_SHOW = "show";
	private static final String REPORT_LABEL_CLICK = "click";

	private static final String REPORT_EVENT_ID_SHOW = "update_dialog_show";
	private static final String REPORT_EVENT_ID_CLICK = "update_dialog_click";

	/**
	 * Null or unknown ids are ignored; exceptions from the reporter are printed and never reach
	 * the caller.
	 */
	public static void recordAction(String eventId) {
		if (eventId == null) {
			return;
		}
		String eventValue;
		if (eventId.equals(REPORT_EVENT_ID_CLICK)) {
			eventValue = REPORT_LABEL_CLICK;
		} else if (eventId.equals(REPORT_EVENT_ID_SHOW)) {
			eventValue = REPORT_LABEL_SHOW;
		} else {
			return;
		}
		try {
			EventReporter.getInstance().logEventValue(eventId, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
