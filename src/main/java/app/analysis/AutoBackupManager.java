/*
 * Schedules and runs automatic backups for four types: 1 image, 2 video, 3 audio and 4 folder.
 * schedule checks the type's setting and stores the current time as its last run. It then posts a
 * message to a dedicated background looper, delayed so runs keep a two-hour gap unless they should
 * start immediately. handleMessage builds the destination, starts a copy of the type's saved
 * folders through CopyUtils, and schedules the type again. The started TransferTask is kept per
 * type so callers can read its progress and result or cancel it.
 */
package app.analysis;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoBackupManager implements Handler.Callback {

	private static volatile AutoBackupManager sInstance;
	/**
	 * Listener per type, guarded by lock.
	 */
	private final Map<Integer, BackupListener> listeners = new HashMap<>();
	/**
	 * Latest task per type, guarded by synchronizing on the map itself.
	 */
	private final Map<Integer, TransferTask> tasks = new HashMap<>();
	/**
	 * Last state per type, guarded by the map itself and mirrored to FeatureSettings by setState.
	 */
	private final Map<Integer, Integer> states = new HashMap<>();

	private final Object lock = new Object();
	private Handler handler;

	@Override
	public boolean handleMessage(Message msg) {
		Context context = FexApplication.getInstance();
		// For 1 to 4, msg.what equals the type; any other value stays -1, and buildBackupPath
		// returns null for it.
		int type = -1;
		switch (msg.what) {
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			case 3:
				type = 3;
				break;
			case 4:
				type = 4;
				break;
		}

		String dest = buildBackupPath(context, type);
		backupFiles(context, type, dest);
		// After the copy has been started, the next run of this type is queued through the usual
		// delay rule in schedule.
		schedule(type, false);
		// Returning false lets the Handler's own handleMessage run as well; the plain Handler
		// built in the constructor does nothing there.
		return false;
	}

	private AutoBackupManager() {
		// Backups run on this dedicated thread, one message at a time and away from the caller's
		// thread; priority 10 is Thread.MAX_PRIORITY.
		HandlerThread ht = new HandlerThread("auto-back-up");
		ht.setPriority(10);
		ht.start();
		handler = new Handler(ht.getLooper() ,this);
	}

	public static AutoBackupManager getInstance() {
		if (sInstance == null) {
			synchronized (AutoBackupManager.class) {
				sInstance = new AutoBackupManager();
			}
		}
		return sInstance;
	}

	public void setListener(int type, BackupListener helper) {
		synchronized (lock) {
			listeners.put(type, helper);
		}
	}

	public void removeListener(int type) {
		synchronized (lock) {
			if (listeners.containsKey(type)) {
				listeners.remove(type);
			}
		}
	}

	public BackupListener getListener(int type) {
		synchronized (lock) {
			if (listeners.containsKey(type)) {
				return listeners.get(type);
			}
		}
		return null;
	}


	/**
	 * Returns -1 when no state has been set for the type in this process.
	 */
	public int getState(int type) {
		synchronized (states) {
			if (states.containsKey(type)) {
				return states.get(type);
			}
		}
		return -1;
    }

	public void setState(int type, int state) {
		synchronized (states) {
			states.put(type, state);
		}
		FeatureSettings.getInstance().setAutoBackupState(type, state);
	}

	/**
	 * Returns null when no task was started for the type or cancelTask has removed it.
	 */
	public ProgressListener.ProgressInfo getResult(int type) {
		synchronized (tasks) {
			if (tasks.containsKey(type)) {
				TransferTask task = tasks.get(type);
				return task.getStats();
			}
		}
		return null;
	}

	public TaskResult getTaskStatus(int type) {
		synchronized (tasks) {
			if (tasks.containsKey(type)) {
				TransferTask task = tasks.get(type);
				return task.getResult();
			}
		}
		return null;
	}

	public void scheduleAll() {
		schedule(1, false);
		schedule(2, false);
		schedule(3, false);
		schedule(4, false);
	}

	/**
	 * Returns at once for disabled types and for any type other than 1 to 4, because isEnabled is
	 * false for those.
	 */
	public void schedule(int type, boolean immediately) {
		if (!isEnabled(type)) {
			return;
		}
		long lastTime = 0 ;
		int what = -1;
		switch (type) {
			case 1:
				lastTime = FeatureSettings.getInstance().getLastImageBackupTime();
				what = 1;
				// The stored time is overwritten right after it is read, so the delay is measured
				// from the previous call to schedule, not from a finished backup.
				FeatureSettings.getInstance().setLastImageBackupTime(System.currentTimeMillis());
				break;
			case 2:
				lastTime = FeatureSettings.getInstance().getLastVideoBackupTime();
				what = 2;
				FeatureSettings.getInstance().setLastVideoBackupTime(System.currentTimeMillis());
				break;
			case 3:
				lastTime = FeatureSettings.getInstance().getLastAudioBackupTime();
				what = 3;
				FeatureSettings.getInstance().setLastAudioBackupTime(System.currentTimeMillis());
				break;
			case 4:
				lastTime = FeatureSettings.getInstance().getLastFolderBackupTime();
				what = 4;
				FeatureSettings.getInstance().setLastFolderBackupTime(System.currentTimeMillis());
				break;
		}

		long cur = System.currentTimeMillis();
		long delay = 0;
		if (!immediately) {
			// For example, if the type was last scheduled 30 minutes ago, the delay is 120 - 30 =
			// 90 minutes; at 3 hours ago it is 0 and the run starts now.
			if (cur - lastTime < 2 * 60 * 60 * 1000) delay = 2 * 60 * 60 * 1000 - (cur - lastTime);
		}
		// Removing earlier messages with the same what keeps at most one queued run per type.
		handler.removeMessages(what);
		handler.sendMessageDelayed(handler.obtainMessage(what), delay);
	}

	private boolean isEnabled(int type) {
		FeatureSettings as = FeatureSettings.getInstance();
		boolean enabled = false;
		switch (type) {
			case 1:
				enabled = as.isImageAutoBackupEnabled();
				break;
			case 2:
				enabled = as.isVideoAutoBackupEnabled();
				break;
			case 3:
				enabled = as.isAudioAutoBackupEnabled();
				break;
			case 4:
				enabled = as.isFolderAutoBackupEnabled();
				break;
		}
		return enabled;
	}

	/**
	 * Does nothing when the type has no existing saved folders or no backup root is set.
	 */
	private void backupFiles(Context context, int type, String dest) {
		ArrayList<FileSystemEntry> entries = new ArrayList<>();
		AutoBackupDatabase database = AutoBackupDatabase.getInstance(context);
		ArrayList<FolderRecord> folders = database.loadFolders(type);
		for (int i = 0; i < folders.size(); i++) {
			FileSystemEntry folder = com.pelvorix.fs.impl.local.LocalFileSystem.getFileEntry(folders.get(i).path);
			entries.add(folder);
		}

		if (entries.size() <= 0) {
			return;
		}

		FileSystemEntry current = AppSettings.getInstance().getBackupRoot(context);
		if (current == null) {
			return;
		}
		// The target sits under the parent path of the backup root, with dest from buildBackupPath
		// appended as-is.
		String realDest = current.getParentPath().concat(dest);
		FileSystemEntry destFile = FileSystemManager.getFileEntry(realDest);

		TransferTask task = CopyUtils.copyFiles(context, entries, destFile, true, type );
		synchronized (tasks) {
			// This replaces any earlier task stored for the type without cancelling it.
			tasks.put(type, task);
		}
	}

	/**
	 * Removes the task before cancelling it, so getResult and getTaskStatus return null
	 * afterwards.
	 */
	public void cancelTask(int type) {
		synchronized (tasks) {
			TransferTask task = tasks.remove(type);
			if (task != null) {
				task.cancel();
			}
		}
	}

	/**
	 * Stops the backup of one type (1 image, 2 video, 3 audio, 4 folder): the running task is
	 * cancelled and the next scheduled run is dropped. schedule() starts it again only while the
	 * type's setting is on.
	 */
	public void disableModule(int type) {
		cancelTask(type);
		// Message what values equal the type numbers, so this drops exactly this type's queued
		// run.
		handler.removeMessages(type);
	}

	/**
	 * Runs the type again with no delay, but only if its setting is on.
	 */
	public void restartTask(int type) {
		cancelTask(type);
		schedule(type, true);
	}

	public void resumeInterrupted() {
		List<Integer> types = Arrays.asList(
				1,
				2,
				3,
				4
		);
		for (int i = 0; i < types.size(); i++) {
			int type = types.get(i);
			// A type is restarted only when its stored state is 14 and its in-memory task reports
			// code 15; a type with no task in this process is skipped because getTaskStatus
			// returns null.
			if (getState(type) == 14) {
				TaskResult result = getTaskStatus(type);
				if (result != null && result.code == 15) {
					schedule(type, true);
				}
			}
		}
    }

    /**
     * Builds "<prefix>/<type folder>", where the prefix is a string resource formatted with the
     * device model; returns null for types other than 1 to 4.
     */
    public String buildBackupPath(Context context, int type) {
		String prefix = context.getString(R.string.auto_backup_path, Build.MODEL);
		String dest = null;
		switch (type) {
			case 1:
				dest = prefix.concat("/").concat(context.getString(R.string.auto_backup_image_path));
			break;
			case 2:
				dest = prefix.concat("/").concat(context.getString(R.string.auto_backup_video_path));
				break;
			case 3:
				dest = prefix.concat("/").concat(context.getString(R.string.auto_backup_audio_path));
				break;
			case 4:
				dest = prefix.concat("/").concat(context.getString(R.string.auto_backup_folder_path));
				break;
		}
		return dest;
    }
}
