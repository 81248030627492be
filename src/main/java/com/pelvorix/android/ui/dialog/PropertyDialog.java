/*
 * Shows the properties of one file system entry: a PropertyPanel inside a BaseDialog. A given
 * entry or a resolvable path yields the panel at once, and show() displays it through
 * buildAndShow. Any other path is kept, and show() resolves it on a background thread while a
 * loading view is shown. buildAndShow chooses the buttons: restore for a local recycle-bin entry,
 * caller-supplied buttons, or a single cancel. On dismiss it reloads the current grid for local
 * entries and releases the panel. Setters take effect only if called before show(), because
 * buildAndShow reads them at that point.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.CancelableThread;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import app.analysis.SizeScanTask;
import app.analysis.FileSearch;
import app.analysis.Task;
import app.analysis.TaskStatusListener;

import java.util.LinkedList;
import java.util.List;

public class PropertyDialog {

	/**
	 * Stays null until an entry is resolved. show() uses it to choose between showing at once and
	 * loading a path first.
	 */
	private PropertyPanel contentPanel = null;

	/**
	 * Set only by the path constructor, when the path is neither local nor claimed by a file
	 * system. A non-empty value here makes show() load the entry in the background.
	 */
	private String path = null;
	private Activity activity;

	/**
	 * When true, both the loading dialog and the final dialog get the TYPE_SYSTEM_ALERT window
	 * type before show().
	 */
	private boolean alertWindow = false;

	/**
	 * Handed to the panel in buildAndShow, so setTaskCallback has to come before show().
	 */
	private SizeScanTask taskCallback = null;

	private boolean restoreDisabled = false;

	BaseDialog.Builder dialogBuilder;

	/**
	 * Consulted only when the entry is not a restorable recycle-bin item. Then each button whose
	 * text id is non-zero is added, and an id of 0 leaves that button out.
	 */
	private boolean customButtons = false;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private int positiveTextId;
	private int negativeTextId;
	private boolean usageAnalyseVisible = true;

	public PropertyDialog(Activity activity, FileSystemEntry file) {
		contentPanel = new PropertyPanel(activity, file);
		this.activity = activity;
		dialogBuilder = new BaseDialog.Builder(this.activity).setTitle(R.string.property_title);
	}

	/**
	 * With alertWindow set, the panel and builder use the application context so the dialog can be
	 * typed as a system alert. Otherwise the activity passed in is used.
	 */
	public PropertyDialog(Activity activity, FileSystemEntry file, boolean alertWindow) {
		contentPanel = new PropertyPanel(alertWindow ? FexApplication.getInstance() : activity, file,
				alertWindow);
		this.activity = activity;
		this.alertWindow = alertWindow;
		dialogBuilder = new BaseDialog.Builder(
				alertWindow ? FexApplication.getInstance() : this.activity).setTitle(R.string.property_title);
	}

	/**
	 * Here alert reaches only the PropertyPanel. The alertWindow field keeps its false default,
	 * and the builder uses the activity.
	 */
	public PropertyDialog(Activity activity, String path, boolean alert) {
		this.activity = activity;
		dialogBuilder = new BaseDialog.Builder(this.activity).setTitle(R.string.property_title);
		
		// Local paths and paths some file system claims are resolved now. If that fails, a toast
		// appears and both contentPanel and path stay null, so show() does nothing.
		if (PathUtils.isLocalPath(path) || FileSystemManager.getInstance().findFileSystem(path) != null) {
			FileSystemEntry file = FileSystemManager.getInstance().getFileObject(path);
			if (file == null) {
				Toaster.showResource(activity, R.string.access_failed, Toast.LENGTH_LONG);
				
			} else {
				contentPanel = new PropertyPanel(activity, file, alert);
			}
			
		} else {
			this.path = path;
		}
	}

	public void setTaskCallback(SizeScanTask taskCallback) {
		this.taskCallback = taskCallback;
	}

	public void show() {
		if (contentPanel != null) {
			buildAndShow();

		} else if (!StringUtils.isEmpty((CharSequence) path)) {
			
			final View progressView = WrappedLayoutInflater.wrap(activity).inflate(
					R.layout.progressbar, null);
			((TextView) progressView.findViewById(R.id.message)).setText(R.string.progress_loading);

			dialogBuilder.setContentView(progressView);

			// The loading dialog is created before the thread starts so the thread's UI callbacks
			// can test isShowing on it.
			final BaseDialog dialog = dialogBuilder.create();

			final CancelableThread loader = new CancelableThread(
					"Getting FileObject") {
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					final FileSystemEntry fileEntry = FileSystemManager.getInstance().getFileObject(path);
					// After a cancel, the fetched entry is dropped and the loading dialog is
					// closed on the UI thread.
					if (isCancelled()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
						return;
					}
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (fileEntry == null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								Toaster.showResource(activity, R.string.access_failed,
										Toast.LENGTH_LONG);
							} else {
								// The result is used only if the loading dialog is still showing.
								// The panel is built from the loaded entry without the alert flag,
								// and buildAndShow then creates a further dialog from the same
								// builder.
								if (dialog.isShowing()) {
									progressView.setVisibility(View.GONE);
									contentPanel = new PropertyPanel(activity, fileEntry);
									buildAndShow();
								}
							}
						}
					});
				}
			};
			loader.start();

			dialogBuilder.setNeutralButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Cancels the loader only while it still runs, then closes the loading dialog
					// either way.
					if (loader.isAlive()) {
						loader.cancel();
					}
					dialog.dismiss();
				}
			});

			if (alertWindow) {
				// The window type must be set before show() for it to take effect.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			dialog.show();
		}
	}

	public void buildAndShow() {
		contentPanel.setTaskCallback(taskCallback);
		View view = contentPanel.createView();
		// Hidden only after setUsageAnalyseVisible(false). The row must exist in the panel's view,
		// or findViewById returns null.
		if (!usageAnalyseVisible) {
			view.findViewById(R.id.usage_analyse_row).setVisibility(View.GONE);
		}

		// Becomes true only for a local path inside the recycle bin. It decides whether the
		// restore buttons are offered.
		boolean showCompress = false;

		if (PathUtils.isLocalPath(contentPanel.fileInfo.getFullPath())) {
			showCompress = PathUtils.isRecycleBinPath(contentPanel.fileInfo.getFullPath());
		}
		dialogBuilder.setContentView(view);

		// Button choice in order of priority: restore and cancel unless restoreDisabled is set,
		// otherwise the custom buttons, otherwise a single neutral cancel.
		if (showCompress && !restoreDisabled) {
			dialogBuilder.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			dialogBuilder.setPositiveButton(R.string.action_restore,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							final FileExplorerActivity explorer = FileExplorerActivity.getInstance();
							if (explorer != null) {
								// FileSearch.restore takes a list, so the entry goes in as a
								// one-element list.
								List<FileSystemEntry> fileSet = new LinkedList<FileSystemEntry>();
								fileSet.add(contentPanel.fileInfo);
								FileSearch.restore(explorer, fileSet,
												new TaskStatusListener() {

													public void onTaskStatusChange(
															Task task, int oldStatus,
															int newStatus) {
														// Statuses 4 and 5 trigger a file list refresh, run
														// through explorer.postToUi. Other status changes
														// are ignored.
														if (newStatus == 4
																|| newStatus == 5) {
															explorer.postToUi(new Runnable() {
																public void run() {
																	explorer.refreshFileList();
																}
															});
														}
													}
												});
							}
						}
					});
		} else if (customButtons) {
			if (positiveTextId != 0)
				dialogBuilder.setPositiveButton(positiveTextId, positiveListener);
			if (negativeTextId != 0)
				dialogBuilder.setNegativeButton(negativeTextId, negativeListener);
		} else {
			dialogBuilder.setNeutralButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
		}

		dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only local entries make the current grid view reload. release() runs on every
				// dismiss, whatever kind of entry it was.
				if (contentPanel.isLocal()) {
					FileExplorerActivity explorerActivity = FileExplorerActivity
							.getInstance();
					if (explorerActivity != null) {
						BaseFileGridViewWrapper gridViewWrapper = explorerActivity
								.getCurrentGridView();
						if (gridViewWrapper != null) {
							gridViewWrapper.reload(true);
						}
					}
				}

				contentPanel.release();
			}
		});

		final BaseDialog dialog = dialogBuilder.create();
		// The panel gets the created dialog before it is shown.
		contentPanel.dialog = dialog;

		if (alertWindow) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}


	public void setRestoreDisabled(boolean restoreDisabled) {
		this.restoreDisabled = restoreDisabled;
	}
	
	public void setCustomButtons(boolean customButtons) {
		this.customButtons = customButtons;
	}

	/**
	 * Only stored here. buildAndShow applies it when customButtons is true, and a textId of 0
	 * leaves the button out.
	 */
	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		this.negativeTextId = textId;
		this.negativeListener = listener;
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		this.positiveTextId = textId;
		this.positiveListener = listener;
	}
	
	public void setUsageAnalyseVisible(boolean visible) {
		usageAnalyseVisible = visible;
	}
}
