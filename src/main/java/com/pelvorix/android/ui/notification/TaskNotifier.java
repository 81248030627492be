/*
 * Shows and updates a status-bar progress notification for one background file task, picking its
 * icon, title and tap action from the task's type, and registering itself as the task's progress
 * and status listener. Progress callbacks move the bar and the path text. A status change to
 * finished or failed queues UI-thread work that either cancels the notification or rewrites it as
 * a result message. Failed copies are kept in a static map so ShowDialogActivity can resume them.
 * The instance lock guards the builder, which dismiss sets to null, and after that every callback
 * does nothing.
 */
package com.pelvorix.android.ui.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.view.utils.RemoteSynchronizer;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.ApkInstallTask;
import app.analysis.TransferTask;
import app.analysis.PasteOperation;
import app.analysis.RenameTask;
import app.analysis.CopyTask;
import app.analysis.DecryptTask;
import app.analysis.DeleteTask;
import app.analysis.DownloadTask;
import app.analysis.EncryptTask;
import app.analysis.MoveTask;
import app.analysis.ReceiveTask;
import app.analysis.FileTransfer;
import app.analysis.Task;
import app.analysis.ProgressListener;
import app.analysis.ProgressListener.ProgressInfo;
import app.analysis.TaskStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves exactly one task: the constructor builds and shows the notification and
 * subscribes to that task, so callers need only construct it.
 */
public class TaskNotifier implements ProgressListener, TaskStatusListener {
	private ProgressNotification builder;
	private Activity activity;
	/**
	 * Divisor applied to both the maximum and the current bar value so they fit in an int. It
	 * starts at 1, becomes 100 once any maximum above Integer.MAX_VALUE is seen, and is never set
	 * back.
	 */
	private int progressScale = 1;
	/**
	 * Shared by all instances, created lazily the first time a failed copy is stored. It removes a
	 * stored task when its failure notification is swiped away.
	 */
	private static BroadcastReceiver removeTaskReceiver;
	/**
	 * Failed copy tasks, keyed by task id, that can still be resumed. Entries are added in the
	 * failure path and taken out by removeTaskReceiver or removeTask.
	 */
	private static Map<Long, CopyTask> tasks = new HashMap<Long, CopyTask>();
	/**
	 * Guards only the lazy creation and registration of removeTaskReceiver, so two failures at
	 * once register a single receiver.
	 */
	private static Object receiverLock = new Object();
	/**
	 * The latest notification of each task id, for cancelNotification.
	 */
	private static final Map<Long, ProgressNotification> notifications = new HashMap<Long, ProgressNotification>();
	/**
	 * Cached so that forgetNotification can find this instance's entry in notifications.
	 */
	private long taskId;
	
	/**
	 * text is passed on to ShowDialogActivity as the task_title extra. The instanceof chain stops
	 * at the first match, so a task that passes several tests gets the icon and title of the
	 * earliest branch. A type that matches no branch keeps whatever icon and title
	 * ProgressNotification starts with.
	 */
	public TaskNotifier(Activity activity, CharSequence text, Task task) {
		this.activity = activity;
		builder = new ProgressNotification(activity);
		taskId = task.getTaskId();
		// Putting the new builder under the task id replaces any earlier entry for that id, so
		// cancelNotification always reaches the newest notification of a task.
		synchronized (notifications) {
			notifications.put(task.getTaskId(), builder);
		}

		if (task instanceof DeleteTask) {
			
			builder.setSmallIcon(R.drawable.notification_delete);
			builder.setContentTitle(activity.getText(R.string.progress_deleting));

		} else if (task instanceof MoveTask) {
			builder.setSmallIcon(R.drawable.notification_move);
			builder.setContentTitle(activity.getText(R.string.progress_moving));
			
		} else if (task instanceof PasteOperation) {

			builder.setSmallIcon(R.drawable.notification_update);
			builder.setContentTitle(activity.getText(R.string.progress_update));
			
		} else if (task instanceof CopyTask) {
			builder.setSmallIcon(R.drawable.notification_copy);

			builder.setContentTitle(activity.getText(R.string.progress_copying));

		} else if (task instanceof FileTransfer) {
			builder.setSmallIcon(R.drawable.notification_send);
			builder.setContentTitle(activity.getText(R.string.progress_sending));

		} else if (task instanceof ReceiveTask) {
			
			builder.setSmallIcon(R.drawable.notification_receive);
			builder.setContentTitle(activity.getText(R.string.progress_receiving));
				
		} else if (task instanceof DownloadTask) {
			builder.setSmallIcon(R.drawable.sidebar_download);

			builder.setContentTitle(activity.getText(R.string.progress_downloading));

		} else if (task instanceof TransferTask) {

			builder.setSmallIcon(R.drawable.notification_backup);
			builder.setContentTitle(activity
					.getText(R.string.progress_backing_up));
			
		} else if (task instanceof RenameTask) {
			builder.setSmallIcon(R.drawable.notification_rename);
			builder.setContentTitle(activity.getText(R.string.progress_renaming));

		} else if (task instanceof RemoteSynchronizer.SyncTaskHolder) {
			builder.setSmallIcon(R.drawable.notification_syn);
			builder.setContentTitle(activity
					.getText(R.string.progress_synchronizing));

		} else if (task instanceof EncryptTask) {

			builder.setSmallIcon(R.drawable.notification_lock);
			builder.setContentTitle(activity
					.getText(R.string.progress_encrypting));
			
		} else if (task instanceof DecryptTask) {
			builder.setSmallIcon(R.drawable.notification_unlock);
			builder.setContentTitle(activity
					.getText(R.string.progress_decrypting));

		} else if (task instanceof ApkInstallTask) {
			builder.setSmallIcon(R.drawable.notification_copy);
	
			builder.setContentTitle(activity
					.getText(R.string.apk_notify_installing));
				
		}
		
		// This generic text stays until the first onProgress call replaces it with the counting
		// message or a path.
		builder.setContentText(activity.getText(R.string.task_detail));

		builder.setOngoing(true);

		// Tapping one of these types opens ShowDialogActivity with the task id, the given title
		// and this notification's id. Any other type reopens the intent that started the activity.
		if (task instanceof CopyTask || task instanceof FileTransfer
				|| task instanceof ReceiveTask
				|| task instanceof DownloadTask || task instanceof TransferTask
				|| task instanceof DeleteTask || task instanceof RenameTask
				|| task instanceof RemoteSynchronizer.SyncTaskHolder
				|| task instanceof EncryptTask
				|| task instanceof DecryptTask || task instanceof ApkInstallTask) {

			Intent newItn = new Intent();

			newItn.setClassName(activity.getPackageName(),
					ShowDialogActivity.class.getName());

			newItn.putExtra("task_id", task.getTaskId());
			newItn.putExtra("task_title", text);
			newItn.putExtra("notification_id", builder.getId());

			builder.setContentIntent(newItn, true);
			
		} else {

			builder.setContentIntent(activity.getIntent(), true);
		}

		// After these two calls the task's progress and status events reach onProgress and
		// onTaskStatusChange on whatever thread the task reports from.
		task.addProgressListener(this);
		task.addStatusListener(this);
		// Stores the notification id on the task so other code holding only the task can refer to
		// its notification.
		task.index = builder.getId();
		builder.show();
		
	}

	/**
	 * Runs under this instance's lock and returns at once after dismiss. Any newStatus other than
	 * 4 or 5 changes nothing. Both result paths hand their notification changes to the UI thread
	 * and then check builder again inside, because dismiss may run before the queued work does.
	 */
	@Override
	public void onTaskStatusChange(final Task task, final int status, int newStatus) {
		
		synchronized (this) {
			if (builder == null) {
				return;
			}
		
			// status 4: finished successfully, 5: failed
			if (newStatus == 4) {
				// The entry is dropped before the result notification is built, so a later
				// cancelNotification for this id will not remove the result message.
				forgetNotification();
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						synchronized (TaskNotifier.this) {
							if (builder == null) {
								return;
							}
							
							// Whatever follows, the finished notification can now be swiped away.
							builder.setOngoing(false);
		
							// A finished PasteOperation leaves nothing behind. It is tested first,
							// so a task that is also one of the types listed below still takes
							// this branch.
							if (task instanceof PasteOperation) {
		
								builder.cancel();
							} else if (task instanceof DownloadTask || task instanceof CopyTask
									|| task instanceof DeleteTask || task instanceof FileTransfer
									|| task instanceof RenameTask
									|| task instanceof EncryptTask
									|| task instanceof DecryptTask) {
		
								// downloads always keep their result notification
								if (!(task instanceof DownloadTask) && AppSettings.getInstance().isShowResultDialog()) {
									
									// When the result-dialog setting is on, every listed type
									// except downloads simply loses its notification.
									builder.cancel();
		
								}
								else
								{

									// targetPath starts at the root path and is what the result
									// intent opens. isDir stays true when targetPath is a
									// containing folder, and is set false when targetPath names
									// the item itself.
									String targetPath = PathUtils.getRootPath();
									String title = "";
									
									String progressMessage = "";

									boolean isDir = true;

									if (task instanceof CopyTask) {

										// Example: a single directory named Photos copied to
										// /sdcard/Backup gives /sdcard/Backup/Photos, and a target
										// ending in / gets no second slash. Any other selection
										// points at the target folder itself.
										if (((CopyTask) task).getFiles().size() == 1
												&& ((CopyTask) task)
														.getFiles().get(0)
														.getFileType().isDirectory()) {

											String newPath = ((CopyTask) task).target.getAbsolutePath();
											if (newPath.endsWith("/")) {
												targetPath = newPath
														+ ((CopyTask) task)
																.getFiles()
																.get(0).getName();
											} else {
												targetPath = newPath
														+ "/"
														+ ((CopyTask) task)
																.getFiles()
																.get(0).getName();
											}
											isDir = false;
										} else {
											targetPath = ((CopyTask) task).target.getAbsolutePath();
										}
									}

									// Tested before CopyTask, so a task matching both gets the
									// move wording. Either way targetPath keeps the value chosen
									// by the CopyTask block above, or the root path.
									if (task instanceof MoveTask) {
										title = activity
												.getString(R.string.action_move);
		
										progressMessage = activity
												.getString(
														R.string.move_sucessfully_message,
														PathUtils.formatPath(targetPath));
										
										builder.setContentTitle(activity.getText(R.string.progress_moved));
										builder.setContentText(progressMessage);
										
									} else if (task instanceof CopyTask) {
										title = activity
												.getString(R.string.action_copy);
										progressMessage = activity
												.getString(
														R.string.copy_sucessfully_message,
														PathUtils.formatPath(targetPath));
										
										builder.setContentTitle(activity.getText(R.string.progress_copied));
										builder.setContentText(progressMessage);
										
									} else if (task instanceof DeleteTask) {
										title = activity
												.getString(R.string.action_delete);
		
										String copyFileName = "";
		
										// The file list must not be empty, since get(0) is read
										// without a check. A single directory shows its bare name,
										// and anything else shows the first name plus an ellipsis;
										// for example files a.txt and b.txt give a.txt…, and so
										// does a single plain file.
										if (((DeleteTask) task).getFiles().size() == 1
												&& ((DeleteTask) task)
														.getFiles().get(0)
														.getFileType().isDirectory()) {
											copyFileName = ((DeleteTask) task)
													.getFiles().get(0).getName();
										} else {
											copyFileName = ((DeleteTask) task)
													.getFiles().get(0).getName()
													+ "…";
										}
		
										// A delete result opens the folder that held the first
										// deleted file.
										targetPath = PathUtils
												.getParentPath(((DeleteTask) task)
														.getFiles().get(0)
														.getAbsolutePath());
		
										progressMessage = activity
												.getString(
														R.string.delete_sucessfully_message,
														copyFileName);
										
										builder.setContentTitle(activity.getText(R.string.operation_delete_success));
										builder.setContentText(progressMessage);
										
									} else if (task instanceof RenameTask) {
										title = activity
												.getString(R.string.action_rename);
		
										// A rename result opens the path the task reports as its
										// target, and its message names the first file with an
										// ellipsis.
										targetPath = ((RenameTask) task).getTargetPath();
		
										String copyFileName = "";
		
										copyFileName = ((RenameTask) task).getFiles()
												.get(0).getName()
												+ "…";
		
										progressMessage = activity
												.getString(
														R.string.rename_sucessfully_message,
														copyFileName);
										
										builder.setContentTitle(activity.getText(R.string.rename_success));
										builder.setContentText(progressMessage);
										
									} else if (task instanceof FileTransfer) {
										title = activity
												.getString(R.string.action_send);
		
										// A single sent directory points at that directory with
										// isDir false, and any other selection points at the
										// parent of the first file.
										if (((FileTransfer) task).getFiles().size() == 1
												&& ((FileTransfer) task)
														.getFiles().get(0)
														.getFileType().isDirectory()) {
											targetPath = ((FileTransfer) task)
													.getFiles().get(0).getAbsolutePath();
											isDir = false;
										} else {
											targetPath = PathUtils
													.getParentPath(((FileTransfer) task)
															.getFiles().get(0)
															.getAbsolutePath());
										}
		
										progressMessage = activity
												.getString(
														R.string.transfer_sucessfully_message,
														PathUtils.formatPath(targetPath));
										
										builder.setContentTitle(activity.getText(R.string.progress_sent));
										builder.setContentText(progressMessage);
		
									} else if (task instanceof DownloadTask) {
										title = activity
												.getString(R.string.action_download);
		
										targetPath = ((DownloadTask) task).getTargetPath();
		
										// The success string gets an empty argument, then an
										// exclamation mark, a line break, the destination label
										// and the formatted target path.
										progressMessage = activity
												.getString(
														R.string.download_sucessfully_message,
														"")
												+ "!\n"
												+ activity
														.getString(R.string.task_destination)
												+ PathUtils.formatPath(targetPath);
										
										builder.setContentTitle(activity.getText(R.string.upgrade_download_ok));
										builder.setContentText(progressMessage);
		
										// isDir turns false only when PathUtils reports a plain
										// file. Any exception leaves it true, so the intent still
										// opens the path as a folder.
										try {
		
											if (PathUtils.isFile(targetPath)) {
		
												isDir = false;
											}
										} catch (Exception  e) {} 
		
									} else if (task instanceof EncryptTask) {
										// Encrypt and decrypt results use the action name plus the
										// success string as both title and text. Their path is the
										// parent of the first file, and for decryption it comes
										// from the source files.
										title = activity
												.getString(R.string.action_encrypt);
		
										targetPath = PathUtils
												.getParentPath(((EncryptTask) task)
														.getFiles().get(0)
														.getAbsolutePath());
		
										String copyFileName = "";
		
										copyFileName = ((EncryptTask) task).getFiles()
												.get(0).getName()
												+ "…";
		
										progressMessage = activity
												.getString(R.string.action_encrypt)
												.concat(activity
														.getString(R.string.progress_success));
										
										builder.setContentTitle(
												activity
												.getString(R.string.action_encrypt)
												.concat(activity
														.getString(R.string.progress_success))
														);
									 
										builder.setContentText(progressMessage);
									} else if (task instanceof DecryptTask) {
										title = activity
												.getString(R.string.action_decrypt);
		
										targetPath = PathUtils
												.getParentPath(((DecryptTask) task)
														.getSourceFiles().get(0)
														.getAbsolutePath());
		
										String copyFileName = "";
		
										copyFileName = ((DecryptTask) task)
												.getSourceFiles().get(0).getName()
												+ "…";
		
										progressMessage = activity
												.getString(R.string.action_decrypt)
												.concat(activity
														.getString(R.string.progress_success));
										builder.setContentTitle(
												activity
												.getString(R.string.action_decrypt)
												.concat(activity
														.getString(R.string.progress_success))
														);
												
										builder.setContentText(progressMessage);
									}
									// The done icon and applyContentText come after the type
									// branches have set the final texts. A type that set no text
									// in those branches keeps its progress text.
									builder.setSmallIcon(R.drawable.notification_done);
									builder.applyContentText();
									
									// Tapping shows ShowDialogActivity with the result title and
									// message. The data URI is the target path, openfileOrFolder
									// asks it to open that path, and pathIsDir carries isDir.
									// Auto-cancel removes the notification once tapped.
									Intent newItn = new Intent(activity, ShowDialogActivity.class);

									newItn.setData(Uri.parse(targetPath));
									newItn.putExtra("title", title);
									newItn.putExtra("message",
											progressMessage);
		
									newItn.putExtra("openfileOrFolder", true);

									newItn.putExtra("pathIsDir", isDir);

									builder.setAutoCancel(true);
									builder.setContentIntent(newItn, true);
		
								}
							} else {
								// Finished types in neither list, such as installs, syncs,
								// transfers and receives, are cancelled without a result message.
								builder.cancel();
							}
		
						}
					}
				});
				
				// This subclass hook runs on the callback thread while the lock is held, usually
				// before the queued UI work has run.
				this.onTaskStarted(task);
			} else if (newStatus == 5) {
				// Unlike the finished path, this is set right away under the lock rather than on
				// the UI thread.
				builder.setOngoing(false);

				// A failure with result code 1 removes the notification at once, posts no failure
				// message, and returns before onTaskFinished is called.
				if (task.getResult().code == 1) {
					
					forgetNotification();
					builder.cancel();
					return;
				}
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						synchronized (TaskNotifier.this) {
							if (builder == null) {
								return;
							}
							
							// Unlike the finished path, PasteOperation here gets a failure message
							// instead of being cancelled.
							if (task instanceof DownloadTask ||
									task instanceof CopyTask
									|| task instanceof DeleteTask
									|| task instanceof FileTransfer
									|| task instanceof RenameTask
									|| task instanceof PasteOperation
									|| task instanceof EncryptTask
									|| task instanceof DecryptTask) {
								
								// downloads always keep their result notification
								if (!(task instanceof DownloadTask) && AppSettings.getInstance().isShowResultDialog()) {
									
									builder.cancel();
		
								}
								else

								{
									
									String targetPath = PathUtils.getRootPath();
									String progressMessage = "";
									String title = "";
		
									// Same target resolution as the finished path, except isDir is
									// not tracked, because the failure intent carries no pathIsDir
									// extra.
									if (task instanceof CopyTask) {
										if (((CopyTask) task).getFiles().size() == 1
												&& ((CopyTask) task)
														.getFiles().get(0)
														.getFileType().isDirectory()) {
											String newPath = ((CopyTask) task).target.getAbsolutePath();
		
											if (newPath.endsWith("/")) {
												targetPath = newPath
														+ ((CopyTask) task)
																.getFiles()
																.get(0).getName();
											} else {
												targetPath = newPath
														+ "/"
														+ ((CopyTask) task)
																.getFiles()
																.get(0).getName();
											}
										} else {
											targetPath = ((CopyTask) task).target.getAbsolutePath();
										}
									}
		
									String errorMessage = null;
		
									// Result code 13 picks copy_subdirectory, 14 picks
									// move_subdirectory, 12 picks no_enough_space and 16 picks
									// operation_fail_file_exist. Any other code leaves
									// errorMessage null, and the type-specific text below stands.
									if (task.getResult().code == 13) {
										errorMessage = activity
												.getString(R.string.copy_subdirectory);
									} else if (task.getResult().code == 14) {
										errorMessage = activity
												.getString(R.string.move_subdirectory);
									} else if (task.getResult().code == 12) {
										errorMessage = activity
												.getString(R.string.no_enough_space);
									} else if (task.getResult().code == 16) {
										errorMessage = activity
												.getString(R.string.operation_fail_file_exist);
									}
									
									String copyFileName =  "";

									// Failure titles are the action string, a space and
									// task_failed_message. Texts add the formatted target path or
									// a file name in between.
									if (task instanceof MoveTask) {
										title = activity
												.getString(R.string.action_move)
												+ " "
												+ activity
														.getString(R.string.task_failed_message);
		
										progressMessage = activity
												.getString(R.string.action_move_to)
												+ " "
												+ PathUtils.formatPath(targetPath)
												+ " "
												+ activity
														.getString(R.string.task_failed_message);
										
										builder.setContentTitle( title);
										builder.setContentText(progressMessage);
										
									} else if (task instanceof PasteOperation) {
		
										// A failed PasteOperation is titled with the app_update
										// string but described with the copy-to wording.
										title = activity
												.getString(R.string.app_update)
												+ " "
												+ activity
														.getString(R.string.task_failed_message);
		
										progressMessage = activity
												.getString(R.string.action_copy_to)
												+ " "
												+ PathUtils.formatPath(targetPath)
												+ " "
												+ activity
														.getString(R.string.task_failed_message);

										builder.setContentTitle( title);
										builder.setContentText(progressMessage);
									} else if (task instanceof CopyTask) {
										title = activity
												.getString(R.string.action_copy)
												+ " "
												+ activity
														.getString(R.string.task_failed_message);
		
										progressMessage = activity
												.getString(R.string.action_copy_to)
												+ " "
												+ PathUtils.formatPath(targetPath)
												+ " "
												+ activity
														.getString(R.string.task_failed_message);

										builder.setContentTitle( title);
										builder.setContentText(progressMessage);
									} else if (task instanceof DeleteTask) {
		
										// Same naming rule as the delete success path, but the
										// failure text uses the parent folder path; the name
										// computed here does not appear in it.
										if (((DeleteTask) task).getFiles().size() == 1
												&& ((DeleteTask) task)
														.getFiles().get(0)
														.getFileType().isDirectory()) {
											copyFileName = ((DeleteTask) task)
													.getFiles().get(0).getName();
										} else {
											copyFileName = ((DeleteTask) task)
													.getFiles().get(0).getName()
													+ "…";
										}
		
										targetPath = PathUtils
												.getParentPath(((DeleteTask) task)
														.getFiles().get(0)
														.getAbsolutePath());
		
										progressMessage = activity
												.getString(R.string.action_delete)
												+ " "
												+ PathUtils.formatPath(targetPath)
												+ " "
												+ activity
														.getString(R.string.task_failed_message);
										
										builder.setContentTitle(activity.getText(R.string.action_delete)
												+ " "
														+ activity.getText(R.string.task_failed_message)
												
												);
										builder.setContentText(progressMessage);
									} else if (task instanceof RenameTask) {
		
										targetPath = ((RenameTask) task)
												.getTargetPath();
		
										copyFileName = ((RenameTask) task).getFiles()
												.get(0).getName()
												+ "…";
		
										progressMessage = activity
												.getString(R.string.batch_rename)
												+ " "
												+ copyFileName
												+ " "
												+ activity
														.getText(R.string.task_failed_message);
										
										builder.setContentTitle(activity.getText(R.string.batch_rename)
												+ " "
												+ activity
														.getText(R.string.task_failed_message)
										
										);
										builder.setContentText(progressMessage);
									} else if (task instanceof FileTransfer) {
		
										// The same string serves as both title and text for a
										// failed transfer.
										if (((FileTransfer) task).getFiles().size() == 1
												&& ((FileTransfer) task)
														.getFiles().get(0)
														.getFileType().isDirectory()) {
											targetPath = ((FileTransfer) task)
													.getFiles().get(0).getAbsolutePath();
										} else {
											targetPath = PathUtils
													.getParentPath(((FileTransfer) task)
															.getFiles().get(0)
															.getAbsolutePath());
										}
		
										progressMessage = activity
												.getString(R.string.notification_es_ftp_svr_transfer)
												+ " "
												+ PathUtils.formatPath(targetPath)
												+ " "
												+ activity
														.getString(R.string.task_failed_message);
										
										builder.setContentTitle(progressMessage);
										builder.setContentText(progressMessage);

									} else if (task instanceof DownloadTask) {
										// A failed download shows only the destination label and
										// path as its text.
										targetPath = ((DownloadTask) task).getTargetPath();
		
										progressMessage = activity
												.getString(R.string.task_destination)
												+ PathUtils.formatPath(targetPath);
										
										builder.setContentTitle(activity.getText(R.string.recommend_button_download_fail));
										builder.setContentText(progressMessage);
									} 
									else if (task instanceof EncryptTask) {
		
										targetPath = PathUtils
												.getParentPath(((EncryptTask) task)
														.getFiles().get(0)
														.getAbsolutePath());
		
										copyFileName = ((EncryptTask) task).getFiles()
												.get(0).getName()
												+ "…";
		
										progressMessage = activity
												.getString(R.string.action_encrypt)
												+ " "
												+ copyFileName
												+ " "
												+ activity
														.getText(R.string.task_failed_message);
										
										builder.setContentTitle(
												activity.getText(R.string.action_encrypt)
												+ " "
														+ activity.getText(R.string.task_failed_message)
												
												);
										builder.setContentText(progressMessage);
									
									} 
									else if (task instanceof DecryptTask) {
		
										targetPath = PathUtils
												.getParentPath(((DecryptTask) task)
														.getSourceFiles().get(0)
														.getAbsolutePath());
		
										copyFileName = ((DecryptTask) task)
												.getSourceFiles().get(0).getName()
												+ "…";
		
										progressMessage = activity
												.getString(R.string.action_decrypt)
												+ " "
												+ copyFileName
												+ " "
												+ activity
														.getText(R.string.task_failed_message);

										builder.setContentTitle(
												activity.getText(R.string.action_decrypt)
												+ " "
														+ activity.getText(R.string.task_failed_message)
												
												);
										builder.setContentText(progressMessage);
										
									}
									
									// A recognised result code overrides whatever text the type
									// branch set, while the title stays.
									if (errorMessage != null) {
										builder.setContentText(errorMessage);
		
									}
		
									// failed copies can be resumed from the notification
									if (task instanceof CopyTask && task.getResult().code != 16) {
										// Failed copies are stored for resuming, except those that
										// failed with code 16, which are not stored and get no
										// resume intent.
										synchronized (tasks) {
											tasks.put(task.getTaskId(), (CopyTask)task);
										}
										
										synchronized (receiverLock) {
										
											// The receiver is registered on the application
											// context, so it keeps working after this activity is
											// gone. It drops the task id carried in the broadcast,
											// and a missing extra reads as -1, which matches no
											// stored id.
											if (removeTaskReceiver == null) {
												removeTaskReceiver = new BroadcastReceiver() {
													
													@Override
													public void onReceive(Context context, Intent intent) {
														synchronized (tasks) {
															tasks.remove(intent
																	.getLongExtra(
																			"task_id",
																			-1));
														}
														
													}
												};
												
												IntentFilter filter = new IntentFilter();
												filter.addAction("remove_task_action");
												FexApplication.getApp().registerReceiver(removeTaskReceiver, filter);
											}
										}
										
										// The resume intent opens ShowDialogActivity with the task
										// id, the failure title, the resume flag, the source names
										// from the task's progress and a processed-count summary.
										// Source and target come from the task's JSON, and
										// optString gives an empty string when a key is absent.
										Intent newItn = new Intent(activity,
												ShowDialogActivity.class);

										newItn.setData(Uri.parse(targetPath));
										
										newItn.putExtra("task_id",
												task.getTaskId());

										newItn.putExtra("task_title", title);

										newItn.putExtra("resume_task", true);

										newItn.putExtra("task_source_names",
												task.progress.names);

										newItn.putExtra("count_info", buildCountInfo(((CopyTask)task)));
										newItn.putExtra("source", task.getJson()
												.optString("source"));
										newItn.putExtra("target", task.getJson()
												.optString("target"));

										builder.setAutoCancel(true);
										builder.setContentIntent(newItn, true);
										
										// Swiping the notification away sends the
										// remove_task_action broadcast with this task id, so the
										// stored task is released from tasks.
										Intent intent = new Intent();
										intent.setAction("remove_task_action");
										intent.putExtra("task_id", task.getTaskId());
										
										builder.setDeleteIntent(intent, false);
										
									}
									
									// Every failure message that was not cancelled ends with the
									// fail icon and applied texts.
									builder.setSmallIcon(R.drawable.notification_fail);
									builder.applyContentText();
		
								}
		
							} else {
								// Failed types outside the list are cancelled without a message.
								builder.cancel();
							}
							
						}
					}
				});

				// Called on the callback thread under the lock for every failure except result
				// code 1.
				this.onTaskFinished(task);
			}
		}
	}

	/**
	 * Returns an empty string when the task has no progress info. Otherwise the processed byte
	 * count is formatted, wrapped in the size string, and combined with processedCount into the
	 * multi-item message used as the count_info extra.
	 */
	public String buildCountInfo(CopyTask task) {

		ProgressInfo progress = task.getProgressInfo();

		if (progress == null) {
			return "";
		}

		String size = FormatUtils.formatSize(progress.processedSize);
		size = FexApplication.getApp().getString(R.string.task_progress_multi_item_message_size, size);
		
		return FexApplication.getApp().getString(R.string.task_progress_multi_item_message,
				progress.processedCount, size);
		
	}

	/**
	 * Example: a total of 6,000,000,000 bytes switches the scale to 100, giving a max of
	 * 60,000,000, and a later processed value of 3,000,000,000 then shows as 30,000,000.
	 */
	private void setProgressValue(long value) {
		if (value > Integer.MAX_VALUE) {
			progressScale = 100;
		}
		builder.setMax((int) (value / progressScale));
	}

	/**
	 * Uses whatever scale setProgressValue last left. onProgress calls that method first when a
	 * positive total is known, so the bar and its maximum share one scale.
	 */
	private void setSecondaryProgressValue(long value) {
		builder.setProgress((int) (value / progressScale));
	}

	private void resetProgressState() {
	}

	/**
	 * Removes the entry only if it still holds this instance's builder. A newer notification
	 * registered under the same task id stays reachable by cancelNotification.
	 */
	private void forgetNotification() {
		synchronized (notifications) {
			if (notifications.get(taskId) == builder) {
				notifications.remove(taskId);
			}
		}
	}

	/**
	 * Empty hook for subclasses, called from onTaskStatusChange on success.
	 */
	protected void onTaskStarted(Task task) {
		
	}

	/**
	 * Empty hook for subclasses, called from onTaskStatusChange on failures other than result code
	 * 1.
	 */
	protected void onTaskFinished(Task task) {
		
	}

	/**
	 * Returns before taking the lock once the task is finished or failed, so a late progress event
	 * cannot overwrite a result notification. While state is 1 only the counting message is shown
	 * and the bar is not touched.
	 */
	@Override
	public void onProgress(Task task, ProgressInfo notification) {
		
		int status = task.getStatus();
		if (status == 4
				|| status == 5) {
			return;
		}
		synchronized (this) {
			if (builder == null) {
				return;
			}

			// state 1: files and sizes are still being counted
			if (notification.state == 1) {
				builder.setContentText(activity
						.getString(R.string.cal_file_count_and_size));

			} else {

				// When sizes are known the bar tracks bytes, and otherwise it tracks file counts.
				// Maximums are applied only when positive and current values only when not
				// negative, so unknown values leave the bar where it was.
				if (notification.sizeKnown) {
					if (notification.totalSize > 0) {
						setProgressValue(notification.totalSize);
					}
					if (notification.processedSize >= 0) {
						setSecondaryProgressValue(notification.processedSize);
					}
				} else {
					if (notification.totalCount > 0) {
						setProgressValue(notification.totalCount);
					}
					if (notification.processedCount >= 0) {
						setSecondaryProgressValue(notification.processedCount);
					}
				}

				if (notification.totalSize <= 0 && notification.currentFileSize <= 0)
					resetProgressState();

				// A PasteOperation shows its source names in the text, and every other type shows
				// the path being processed.
				if (task instanceof PasteOperation) {
					builder.setContentText(PathUtils
							.formatPath(notification.names));
				} else {
					builder.setContentText(PathUtils
							.formatPath(notification.currentPath));
				}
				
			}

		}
		return;
	}
	
	/**
	 * Cancels the notification, forgets its map entry and sets builder to null, so every later
	 * callback returns early. A second call finds builder null and only assigns null again.
	 */
	public void dismiss() {
		synchronized (this) {
			if (builder != null) {
				forgetNotification();
				builder.cancel();
			}
			builder = null;
		}
	}
	
	/**
	 * Removes the notification of the task with this id from the status bar, e.g. before the task
	 * is retried and posts a new one.
	 */
	public static void cancelNotification(long taskId) {
		// The entry is removed under the map's lock and cancelled outside it. An id with no entry
		// does nothing.
		ProgressNotification notification;
		synchronized (notifications) {
			notification = notifications.remove(taskId);
		}
		if (notification != null) {
			notification.cancel();
		}
	}

	/**
	 * Returns the stored failed copy task for this id, or null if there is none or it was already
	 * removed.
	 */
	public static Task  getTask(long taskId) {
		return tasks.get(taskId);
	}
	
	/**
	 * Takes the stored task out of the map and returns it, or null when no task is stored under
	 * that id.
	 */
	public static Task removeTask(long taskId) {
		
		return tasks.remove(taskId);
	}
}
